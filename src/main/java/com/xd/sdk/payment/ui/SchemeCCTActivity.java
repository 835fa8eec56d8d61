/*
 * Receives the payment redirect, whose URL is this activity's intent data, logs it and hands it to
 * XDWebPayCCTMainActivity with the redirect action. SINGLE_TOP and CLEAR_TOP let a running
 * instance of that activity take the URL in onNewIntent. This activity stays open until a
 * page-destroy local broadcast arrives. If the main activity finishes with RESULT_CANCELED, the
 * same URL is sent again as a local redirect broadcast, which a registered redirect receiver in
 * the main activity can pick up.
 */
package com.xd.sdk.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xd.sdk.common.R;
import com.xd.sdk.payment.analytics.PaymentLogger;

public class SchemeCCTActivity extends Activity {

    public final static String INTENT_ACTION_CCT_REDIRECT = SchemeCCTActivity.class.getSimpleName() + ".action_cctRedirect";
    public final static String INTENT_ACTION_PAGE_DESTROY = SchemeCCTActivity.class.getSimpleName() + ".action_pageDestroy";

    /**
     * Distinct from the main activity's own request code, 1001.
     */
    public final static int WEB_PAY_CCT_REDIRECT_REQUEST_CODE = 1002;

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel here means the main activity could not match the redirect itself, so the URL is
        // offered to its broadcast receiver instead.
        if (resultCode == RESULT_CANCELED) {
            Intent intent = new Intent(INTENT_ACTION_CCT_REDIRECT);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, getIntent().getDataString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered before the main activity starts, so a page-destroy broadcast sent during that
        // launch is not missed.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mCloseReceiver, new IntentFilter(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY));
        String url = getIntent().getDataString();
        PaymentLogger.receivedWebSchemeData(PaymentLogger.getActiveWebTrace(), url);
        Intent intent = new Intent(this, XDWebPayCCTMainActivity.class);
        intent.setAction(INTENT_ACTION_CCT_REDIRECT);
        intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, WEB_PAY_CCT_REDIRECT_REQUEST_CODE);
        // From API level 34 the open transition is overridden with no animation; older levels
        // slide in from the right.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops a later page-destroy broadcast from calling finish on a
        // destroyed activity.
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        super.onDestroy();
    }
}
