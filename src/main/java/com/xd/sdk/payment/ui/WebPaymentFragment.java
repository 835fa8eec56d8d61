/*
 * Runs one web payment from a frameless DialogFragment and reports its outcome through
 * WebPayCallback. onCreate reads the payment URL from the arguments and, on a fresh start,
 * launches XDWebPayCCTMainActivity for a result. onActivityResult checks the request code, then
 * the no-Custom-Tabs flag, then the result code. onWebPaymentComplete reads the "result" parameter
 * from the returned URL. Every path that reaches a result, or finds the URL empty, dismisses the
 * fragment afterward.
 */
package com.xd.sdk.payment.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.sdk.core.utils.HttpUtils;
import com.xd.sdk.payment.analytics.PaymentLogger;

public class WebPaymentFragment extends DialogFragment {

    public static final String TAG = WebPaymentFragment.class.getSimpleName();

    private final static String EXTRA_PAYMENT_URL = "extra_payment_url";

    private String mPaymentUrl;

    private WebPayCallback mWebPayCallback;

    /**
     * Leaves mPaymentUrl null when there are no arguments, which onCreate then treats as an empty
     * URL.
     */
    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPaymentUrl = bundle.getString(EXTRA_PAYMENT_URL);
        }
    }

    /**
     * Only the URL goes into the arguments; the callback lives in a field kept alive by the
     * retained instance.
     */
    public static WebPaymentFragment newInstance(String url, WebPayCallback callback) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAYMENT_URL, url);
        fragment.setArguments(bundle);
        fragment.setPaymentCallback(callback);
        return fragment;
    }
    private void onWebPaymentComplete(String redirectURL) {
        if (redirectURL != null) {
            Uri uri = Uri.parse(redirectURL);
            Bundle params = HttpUtils.parseUrlQueryString(uri.getQuery());
            params.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));
            String result = params.getString("result");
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
        String errorMsg;
        // Results for any other request code are reported as errors, and the fragment closes
        // without reading the data.
        if (requestCode != XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE) {
            errorMsg = "Invalid request code: " + requestCode;
            if (mWebPayCallback != null) {
                mWebPayCallback.payError(errorMsg);
            }
            dismissAllowingStateLoss();
            return;
        }
        // Set by the main activity when no Custom Tab could be opened; this is checked before the
        // result code, which is RESULT_CANCELED in that case.
        if (data != null && data.getBooleanExtra(XDWebPayCCTMainActivity.NO_ACTIVITY_EXCEPTION, false)) {
            errorMsg = "unsupported Chrome Custom Tabs Service.";
            if (mWebPayCallback != null) {
                mWebPayCallback.payError(errorMsg);
            }
            dismissAllowingStateLoss();
            return;
        }
        // Result codes other than RESULT_OK and RESULT_CANCELED produce no callback, but the
        // fragment is still dismissed below.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                onWebPaymentComplete(data.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL));
            } else {
                errorMsg = "result data is empty.";
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError(errorMsg);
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
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
        // Kept through a configuration change, so the open page's result still reaches the callback
        setRetainInstance(true);
        handleIntent();
        if (savedInstanceState != null) {
            // Restored after the process was lost: the page is still open, so it is not started again
            return;
        }
        // Logged only on a fresh start, and before the URL check, so an empty URL is also
        // recorded.
        PaymentLogger.callPaymentPage(PaymentLogger.getActiveWebTrace());
        // A null or empty URL fails at once with payError instead of opening a page.
        if (!TextUtils.isEmpty(mPaymentUrl)) {
            Intent intent = new Intent(getActivity(), XDWebPayCCTMainActivity.class);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_ACTION, "action_directWebPay");
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, mPaymentUrl);
            startActivityForResult(intent, XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE);
        } else {
            String errorMsg = "web pay url is empty!";
            if (mWebPayCallback != null) {
                mWebPayCallback.payError(errorMsg);
            }
            dismissAllowingStateLoss();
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

    public void setPaymentCallback(WebPayCallback callback) {
        this.mWebPayCallback = callback;
    }


    public interface WebPayCallback {

        void payError(String msg);

        void payCompleted();

        void payCancel();
    }
}
