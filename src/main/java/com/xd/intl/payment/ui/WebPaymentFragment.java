/*
 * Runs one web payment. On first creation it starts XDWebPayCCTMainActivity for a result with the
 * payment URL, then turns that result into at most one WebPayCallback call and dismisses itself.
 * The outcome comes from the request code, from the NO_ACTIVITY_EXCEPTION flag, from the result
 * code and, for RESULT_OK, from the result parameter of the returned redirect URL. newInstance
 * passes the URL through the arguments, where handleIntent reads it back in onCreate.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.HttpUtils;

public class WebPaymentFragment extends DialogFragment {
    public static final String TAG = "WebPaymentFragment";

    private static final String EXTRA_PAYMENT_URL = "extra_payment_url";

    private String mPaymentUrl;
    private WebPayCallback mWebPayCallback;

    /**
     * Leaves mPaymentUrl null when there are no arguments, which onCreate treats as an empty URL.
     */
    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPaymentUrl = bundle.getString(EXTRA_PAYMENT_URL);
        }
    }

    public static WebPaymentFragment newInstance(String paymentUrl, WebPayCallback callback) {
        WebPaymentFragment webPaymentFragment = new WebPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAYMENT_URL, paymentUrl);
        webPaymentFragment.setArguments(bundle);
        webPaymentFragment.setPaymentCallback(callback);
        return webPaymentFragment;
    }

    /**
     * Query and fragment parameters are merged with the fragment last, so on a shared key the
     * fragment wins: a redirect with result=cancel in the query and result=success in the fragment
     * counts as success. Any other result, including none, is an error; a missing one gives the
     * message "payment error result is null".
     */
    private void onWebPaymentComplete(String redirectUrl) {
        if (redirectUrl != null) {
            Uri uri = Uri.parse(redirectUrl);
            Bundle queryBundle = HttpUtils.parseUrlQueryString(uri.getQuery());
            queryBundle.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));
            String result = queryBundle.getString("result");
            if ("success".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCompleted();
                }
            } else if ("cancel".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCancel();
                }
            } else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("payment error result is " + result);
                }
            }
        } else {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("redirect url is empty.");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理结果，支付完成、或者支付错误，分发给WebPayCallback处理
        if (requestCode != XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("Invalid request code: " + requestCode);
            }
            dismissAllowingStateLoss();
            return;
        } else if (data != null && data.getBooleanExtra(XDWebPayCCTMainActivity.NO_ACTIVITY_EXCEPTION, false)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("unsupported Chrome Custom Tabs Service.");
            }
            dismissAllowingStateLoss();
            return;
        }
        // RESULT_OK needs the redirect URL extra. A result code other than OK or CANCELED reaches
        // no callback, but the fragment still dismisses.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String responseURL = data.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL);
                onWebPaymentComplete(responseURL);
            } else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("result data is empty.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payCancel();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept through a configuration change, so the open page's result still reaches the callback
        setRetainInstance(true);
        handleIntent();
        if (savedInstanceState != null) {
            // Restored after the process was lost: the page is still open, so it is not started again
            return;
        }
        // Reached only on first creation, after the restore check above.
        PaymentLogger.getInstance().callPaymentPage();
        // An empty or missing URL fails at once without opening any page.
        if (TextUtils.isEmpty(mPaymentUrl)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("web pay url is empty!");
            }
            dismissAllowingStateLoss();
        } else {
            // The result returns to this fragment's onActivityResult under
            // WEB_PAY_CCT_REQUEST_CODE, the only request code it accepts.
            Intent intent = new Intent(getActivity(), XDWebPayCCTMainActivity.class);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_ACTION, "action_directWebPay");
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, mPaymentUrl);
            startActivityForResult(intent, XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE);
        }
    }

    @Override
    public void onDestroyView() {
        // A retained dialog's dismiss at a configuration change would otherwise remove this fragment
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Not stored in the arguments, so a fragment rebuilt from its arguments has no callback and
     * each null-checked call is skipped.
     */
    public void setPaymentCallback(WebPayCallback callback) {
        mWebPayCallback = callback;
    }


    /**
     * Each onActivityResult makes at most one of these calls.
     */
    public interface WebPayCallback {
        void payCompleted();

        void payCancel();

        void payError(String errorMessage);
    }
}
