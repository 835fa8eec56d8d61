/*
 * Receives the payment redirect as this activity's data URI and forwards it to
 * XDWebPayCCTMainActivity under INTENT_ACTION_CCT_REDIRECT. The CLEAR_TOP and SINGLE_TOP flags let
 * a running instance take it through onNewIntent. This activity stays open until an
 * INTENT_ACTION_PAGE_DESTROY intent reaches its close receiver, which that activity sends once it
 * has handled the redirect. If that activity answers RESULT_CANCELED, the URL is sent again under
 * INTENT_ACTION_CCT_REDIRECT for the redirect receiver there.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.P_2;

import com.xd.intl.common.R_2;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;

import tds.androidx.core.content.d_2;

public class SchemeCCTActivity extends Activity {
    /**
     * Distinct from WEB_PAY_CCT_REQUEST_CODE (1001), which WebPaymentFragment uses to start the
     * same activity.
     */
    public static final int WEB_PAY_CCT_REDIRECT_REQUEST_CODE = 1002;

    public static final String INTENT_ACTION_CCT_REDIRECT = SchemeCCTActivity.class.getSimpleName() + ".action_cctRedirect";
    public static final String INTENT_ACTION_PAGE_DESTROY = SchemeCCTActivity.class.getSimpleName() + ".action_pageDestroy";

    private BroadcastReceiver mCloseReceiver;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new XDWebPayCCTMainActivity created with the redirect action finishes with
        // RESULT_CANCELED. The URL is then handed to d_2 under INTENT_ACTION_CCT_REDIRECT, the
        // action that the running instance's redirect receiver is set up for.
        if (resultCode == RESULT_CANCELED) {
            Intent intent = new Intent(INTENT_ACTION_CCT_REDIRECT);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, getIntent().getDataString());
            d_2.c(this).e(intent);
        }
    }

    @Override
    protected void onCreate(@P_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //订阅页面关闭广播，主动调用finish
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Set up before the forward below, so a PAGE_DESTROY sent while XDWebPayCCTMainActivity
        // handles the redirect can already finish this activity.
        d_2.c(this).d(closeReceiver, new IntentFilter(INTENT_ACTION_PAGE_DESTROY));
        mCloseReceiver = closeReceiver;

        String dataString = getIntent().getDataString();
        PaymentLogger.getInstance().receivedWebSchemeData(dataString);
        Intent intent = new Intent(this, XDWebPayCCTMainActivity.class);
        intent.setAction(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT);
        intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, dataString);
        //host active again
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, WEB_PAY_CCT_REDIRECT_REQUEST_CODE);

        // From API 34 the opening transition is set to no animation; older versions slide in from
        // the right instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            overridePendingTransition(R_2.anim.slide_in_right, R_2.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the close receiver handed to d_2 in onCreate.
        if (mCloseReceiver != null) {
            d_2.c(this).g(mCloseReceiver);
        }
        super.onDestroy();
    }
}
