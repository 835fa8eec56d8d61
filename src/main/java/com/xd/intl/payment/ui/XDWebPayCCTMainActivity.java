/*
 * Opens the payment URL in a Custom Tab and returns the outcome to its caller as an activity
 * result. The redirect comes back through SchemeCCTActivity, either straight into onNewIntent or,
 * when that start makes a new instance, through the redirect receiver, which restarts this
 * activity with INTENT_ACTION_REFRESH. Both paths end in sendResult with RESULT_OK and the
 * redirect URL in EXTRA_URL. A return to this activity without a redirect is read as a cancel in
 * onResume. The helper is bound from onStart to onStop and, once connected, is given the URL
 * through mayLaunchUrl.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.P_2;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.cct.CCTActivityHelper;
import com.xd.intl.payment.cct.CustomTabUtils;
import com.xd.intl.payment.cct.WebPayCustomTab;

import tds.androidx.core.content.d_2;

public class XDWebPayCCTMainActivity extends Activity implements CCTActivityHelper.IConnectionCallback {
    public static final int WEB_PAY_CCT_REQUEST_CODE = 1001;
    public static final String EXTRA_ACTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_action";
    public static final String EXTRA_URL = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_url";
    /**
     * Set on the RESULT_CANCELED result when the Custom Tab cannot be opened; WebPaymentFragment
     * reports it as an error.
     */
    public static final String NO_ACTIVITY_EXCEPTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".no_activity_exception";

    /**
     * Action of the restart made by the redirect receiver; for it, onNewIntent also tells
     * SchemeCCTActivity to close.
     */
    public static final String INTENT_ACTION_REFRESH = XDWebPayCCTMainActivity.class.getSimpleName() + ".intent_action_refresh";

    private CCTActivityHelper mCCTActivityHelper;
    private String mPaymentUrl;
    /**
     * True means the next onResume reports a cancel. onCreate clears it after opening the tab, so
     * the resume that follows creation passes, and onResume sets it back, so a later return
     * without a redirect cancels. After a restore from saved state it stays true, so the first
     * resume cancels.
     */
    private boolean shouldCloseCustomTab = true;
    private BroadcastReceiver mRedirectReceiver;

    /**
     * Every exit with a result passes through here except the two early finishes in onCreate. It
     * releases the redirect receiver first, so no later redirect restarts this activity.
     */
    private void sendResult(int resultCode, Intent data) {
        if (mRedirectReceiver != null) {
            d_2.c(this).g(mRedirectReceiver);
        }
        if (data != null) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.i("CCT web pay result responseURL: " + data.getStringExtra(EXTRA_URL));
            }
        } else {
            data = null;
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(@P_2 Bundle bundle) {
        super.onCreate(bundle);
        // A new instance started by SchemeCCTActivity has no tab or receiver of its own, so it
        // tells SchemeCCTActivity to close and answers RESULT_CANCELED; on that result
        // SchemeCCTActivity resends the URL for the running instance's receiver.
        if (SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(getIntent().getAction())) {
            PaymentLogger.getInstance().cancelByCreateDirectly();
            XDLogger.w("can't open this page directly, unknown web pay redirect action!");
            Intent intent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
            d_2.c(this).e(intent);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        mCCTActivityHelper = new CCTActivityHelper();
        mCCTActivityHelper.setConnectionCallback(this);
        // Only on first creation; a restored instance opens no tab and sets up no redirect
        // receiver.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getStringExtra(EXTRA_ACTION);
                mPaymentUrl = intent.getStringExtra(EXTRA_URL);
                WebPayCustomTab webPayCustomTab = new WebPayCustomTab(mPaymentUrl, mCCTActivityHelper.getSession());
                boolean isOpenCustomTabSuccess = webPayCustomTab.openCustomTab(this, CustomTabUtils.getChromePackage());
                // Cleared whether or not the tab opened, so the resume right after creation does
                // not report a cancel.
                shouldCloseCustomTab = false;
                if (!isOpenCustomTabSuccess) {
                    PaymentLogger.getInstance().cancelByNoActivityException(mPaymentUrl);
                    // Returns the launch intent with NO_ACTIVITY_EXCEPTION set, so the caller can
                    // tell this case from a user cancel.
                    setResult(Activity.RESULT_CANCELED, getIntent().putExtra(NO_ACTIVITY_EXCEPTION, true));
                    finish();
                    return;
                }
            }
            // Listens for redirects forwarded by SchemeCCTActivity.
            BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String redirectUrl = intent.getStringExtra(EXTRA_URL);
                    PaymentLogger.getInstance().refreshByReceivedBroadcast(redirectUrl);
                    // The CLEAR_TOP and SINGLE_TOP flags below make the running instance take the
                    // URL through onNewIntent instead of a new instance being made.
                    Intent refreshIntent = new Intent(XDWebPayCCTMainActivity.this, XDWebPayCCTMainActivity.class);
                    refreshIntent.setAction(INTENT_ACTION_REFRESH);
                    refreshIntent.putExtra(EXTRA_URL, redirectUrl);
                    //host active again
                    refreshIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    XDWebPayCCTMainActivity.this.startActivity(refreshIntent);
                }
            };
            mRedirectReceiver = redirectReceiver;
            d_2.c(this).d(redirectReceiver, new IntentFilter(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT));
        }
    }

    @Override
    public void onCustomTabsConnected() {
        // mPaymentUrl is set only on first creation, so a restored instance skips this; any
        // exception from the helper is logged and not rethrown.
        if (mPaymentUrl != null) {
            try {
                Uri mPaymentUri = Uri.parse(mPaymentUrl);
                mCCTActivityHelper.mayLaunchUrl(mPaymentUri, null, null);
            } catch (Exception e) {
                // ignore error
                XDLogger.w("can be ignored error: mayLaunchUrl error, " + e.getMessage());
            }
        }
    }

    @Override
    public void onCustomTabsDisconnected() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCCTActivityHelper != null) {
            // The helper is null when onCreate finished early on the redirect action.
            mCCTActivityHelper.setConnectionCallback(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A refresh from the redirect receiver also closes SchemeCCTActivity, a direct
            // redirect from SchemeCCTActivity goes straight to the result, and any other action is
            // ignored. In both handled cases the new intent itself, carrying EXTRA_URL, becomes
            // the result data.
            if (INTENT_ACTION_REFRESH.equals(intent.getAction())) {
                // tell SchemeCCTActivity to finish
                Intent uiIntent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
                d_2.c(this).e(uiIntent);
            } else if (!SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(intent.getAction())) {
                return;
            }
            sendResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldCloseCustomTab) {
            PaymentLogger.getInstance().webPaymentCancelByResume();
            sendResult(Activity.RESULT_CANCELED, null);
        }
        shouldCloseCustomTab = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound only while the activity is started, matched by the unbind in onStop; the helper is
        // null when onCreate finished early.
        if (mCCTActivityHelper != null) {
            mCCTActivityHelper.bindCustomTabsService(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCCTActivityHelper != null) {
            mCCTActivityHelper.unbindCustomTabsService(this);
        }
    }
}
