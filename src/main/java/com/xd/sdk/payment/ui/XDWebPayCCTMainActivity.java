/*
 * Opens the payment URL in a Chrome Custom Tab and returns the redirect URL to its caller as the
 * activity result. CCTActivityHelper binds to the Custom Tabs service in onStart and unbinds in
 * onStop; on connect, the URL is passed to mayLaunchUrl. A redirect arrives in one of two ways.
 * SchemeCCTActivity can reach this instance through onNewIntent, or a local redirect broadcast can
 * be turned into a self-launch with INTENT_ACTION_REFRESH. sendResult places the delivered intent,
 * with EXTRA_URL, into the result and finishes. If the activity resumes after the tab closes
 * without a redirect, it returns RESULT_CANCELED.
 */
package com.xd.sdk.payment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xd.sdk.common.cct.CCTActivityHelper;
import com.xd.sdk.common.cct.CustomTabUtils;
import com.xd.sdk.common.cct.WebPayCustomTab;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.payment.analytics.PaymentLogger;

public class XDWebPayCCTMainActivity extends Activity implements CCTActivityHelper.IConnectionCallback {

    public static final int WEB_PAY_CCT_REQUEST_CODE = 1001;

    public final static String EXTRA_ACTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_action";
    public final static String EXTRA_URL = XDWebPayCCTMainActivity.class.getSimpleName() + ".extra_url";

    public final static String NO_ACTIVITY_EXCEPTION = XDWebPayCCTMainActivity.class.getSimpleName() + ".no_activity_exception";

    public final static String INTENT_ACTION_REFRESH = XDWebPayCCTMainActivity.class.getSimpleName() + ".intent_action_refresh";

    private CCTActivityHelper mCCTActivityHelper;
    private BroadcastReceiver mRedirectReceiver;
    private String mPaymentUrl;

    /**
     * Cleared right after the tab opens so the resume that follows onCreate does not cancel;
     * onResume then sets it back to true, so a later resume cancels the payment.
     */
    private boolean shouldCloseCustomTab = true;

    /**
     * The receiver is unregistered first, so a broadcast arriving after the result is set cannot
     * start this activity again.
     */
    private void sendResult(int resultCode, Intent data) {
        if (mRedirectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
        }
        if (data != null) {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.i("CCT web pay result responseURL: " + data.getStringExtra(EXTRA_URL));
            }
            setResult(resultCode, data);
        } else {
            setResult(resultCode, null);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String redirectAction = SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT;
        // A new instance started by the redirect action has no payment of its own, so it closes
        // SchemeCCTActivity and cancels; that cancel makes SchemeCCTActivity rebroadcast the URL.
        if (redirectAction.equals(getIntent().getAction())) {
            PaymentLogger.cancelByCreateDirectly(PaymentLogger.getActiveWebTrace());
            XDLogger.w("can't open this page directly, unknown web pay redirect action!");
            Intent intent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCCTActivityHelper = new CCTActivityHelper();
        mCCTActivityHelper.setConnectionCallback(this);
        // On recreation the tab is not reopened and no redirect receiver is registered.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                intent.getStringExtra(EXTRA_ACTION);
                mPaymentUrl = intent.getStringExtra(EXTRA_URL);
                WebPayCustomTab customTab = new WebPayCustomTab(mPaymentUrl, mCCTActivityHelper.getSession());
                // A false return means no activity could show the tab.
                boolean success = customTab.openCustomTab(this, CustomTabUtils.getChromePackage());
                shouldCloseCustomTab = false;
                if (!success) {
                    PaymentLogger.cancelByNoActivityException(PaymentLogger.getActiveWebTrace(), mPaymentUrl);
                    // The flag rides on the launch intent, which becomes the result data that
                    // WebPaymentFragment checks.
                    setResult(RESULT_CANCELED, getIntent().putExtra(NO_ACTIVITY_EXCEPTION, true));
                    finish();
                    return;
                }
            }
            // Converts a redirect broadcast into a launch of this same activity, which SINGLE_TOP
            // and CLEAR_TOP deliver to onNewIntent with the refresh action.
            mRedirectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent receivedIntent) {
                    String responseUrl = receivedIntent.getStringExtra(EXTRA_URL);
                    PaymentLogger.refreshByReceivedBroadcast(PaymentLogger.getActiveWebTrace(), responseUrl);
                    Intent intent = new Intent(XDWebPayCCTMainActivity.this, XDWebPayCCTMainActivity.class);
                    intent.setAction(INTENT_ACTION_REFRESH);
                    intent.putExtra(EXTRA_URL, responseUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    XDWebPayCCTMainActivity.this.startActivity(intent);
                }
            };
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mRedirectReceiver, new IntentFilter(redirectAction));
        }
    }

    @Override
    public void onCustomTabsConnected() {
        // Only warms up the page; a failure is logged and the payment goes on.
        if (mPaymentUrl != null) {
            try {
                Uri uri = Uri.parse(mPaymentUrl);
                mCCTActivityHelper.mayLaunchUrl(uri, null, null);
            } catch (Exception e) {
                XDLogger.w("can be ignored error: " + "mayLaunchUrl error, " + e.getMessage());
            }
        }
    }

    @Override
    public void onCustomTabsDisconnected() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so a late connection event does not reach this finished activity.
        if (mCCTActivityHelper != null) {
            mCCTActivityHelper.setConnectionCallback(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // The refresh path closes SchemeCCTActivity here, while the direct redirect path returns
        // the result without that broadcast.
        if (INTENT_ACTION_REFRESH.equals(intent.getAction())) {
            Intent closeIntent = new Intent(SchemeCCTActivity.INTENT_ACTION_PAGE_DESTROY);
            LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
            sendResult(RESULT_OK, intent);
        } else if (SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT.equals(intent.getAction())) {
            sendResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here means the user came back from the tab without a redirect, and that is reported
        // as RESULT_CANCELED.
        if (shouldCloseCustomTab) {
            PaymentLogger.webPaymentCancelByResume(PaymentLogger.getActiveWebTrace());
            sendResult(RESULT_CANCELED, null);
        }
        shouldCloseCustomTab = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mCCTActivityHelper is null when onCreate returned early for the redirect action, so
        // nothing is bound then.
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
