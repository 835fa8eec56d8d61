package com.xd.sdk.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.sdk.common.base.CommonJSHandler;
import com.xd.sdk.common.base.ICommonJSInterface;
import com.xd.sdk.common.base.ICommonMessageHandler;
import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.net.Api;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.TDSWebView;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.ui.BaseDialogFragment;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.sdk.core.widget.LoadingManager;
import com.xd.sdk.payment.PaymentResourceIds;
import com.xd.sdk.payment.analytics.PaymentLogger;
import com.xd.sdk.payment.entities.WebSchemesConfig;
import com.xd.sdk.payment.payjs.XDPayJSInterface;
import com.xd.sdk.payment.service.OSSWebSchemeApiService;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its own CommonJSHandler with itself as the target, so JSON sent from the page through the
 * bridge comes back to this class through onJSJsonDataCall.
 */
public class CNWebPayDialogFragment extends BaseDialogFragment implements ICommonMessageHandler {

    /**
     * Implemented by the caller to learn how the payment ended; payFailed receives the page's raw
     * result code, which is any value other than 0 or 1.
     */
    public interface WebPayCallback {
        /**
         * payment complete
         */
        void payCompleted();

        /**
         * payment failed
         */
        void payFailed(int errorCode, String errorMsg);

        /**
         * payment cancel
         */
        void payCancel();
    }

    public static final String TAG = "CNWebPayDialogFragment";

    private static final String ARGUMENT_TITLE = "argument_title";
    private static final String ARGUMENT_URL = "argument_url";

    /**
     * Compared against the "name" field of bridge messages in handleJSCallbackData; any other name
     * is ignored.
     */
    private static final String JS_ACTION_OPEN_BROWSER = "action_openBrowser";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON = "action_handleCloseButton";
    /**
     * The hide fallback in handleCloseButton also builds a message with this name, so the native
     * side re-shows the button through the same dispatch path.
     */
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN = "action_handleCloseButtonByOwn";
    private static final String JS_ACTION_PAYMENT_CANCEL = "action_paymentCancel";
    private static final String JS_ACTION_PAYMENT_RESULT = "action_paymentResult";

    /**
     * Values of "result" in a paymentResult message; any other number is passed to payFailed as
     * the error code.
     */
    private static final int JS_PAYMENT_RESULT_CANCEL = 0;
    private static final int JS_PAYMENT_RESULT_SUCCESS = 1;

    /**
     * Milliseconds given to LoadingManager.showLoading when a load starts, so the spinner is
     * capped at 5 s.
     */
    private static final int TIME_OUT = 5000;

    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;

    protected TDSWebView containerWebView;
    private ImageView ivClose;

    private WebPayCallback webPayCallback;

    /**
     * Set from the arguments, then overwritten by every navigation seen in
     * shouldOverrideUrlLoading, so a retry reloads the last attempted URL rather than the first.
     */
    private String currentLoadUrl;
    /**
     * Created in initView and released in onDestroy; bridge JSON and the delayed close-button
     * runnable both go through it.
     */
    private CommonJSHandler<CNWebPayDialogFragment> mHandler;
    private List<String> androidSchemesData;
    /**
     * Created once and reused so a new hide request can cancel the pending re-show before
     * scheduling it again.
     */
    private Runnable mCloseButtonHideFallbackRunnable;

    /**
     * Fixes the web view and error view at 530x337 dp with no margins, and moves the close button
     * beside the web view's top edge. Opposing rules are removed first because RelativeLayout
     * keeps every rule added; a leftover ABOVE would conflict with ALIGN_TOP.
     */
    private void adaptScreenLandscape() {
        try {
            UIUtils utils = UIUtils.INSTANCE;
            int lWidth = utils.dp2px(530F);
            int lHeight = utils.dp2px(337F);
            ViewGroup.LayoutParams errorVewParams = netErrorView.getLayoutParams();
            ViewGroup.LayoutParams webViewParams = containerWebView.getLayoutParams();

            errorVewParams.width = lWidth;
            errorVewParams.height = lHeight;
            if (errorVewParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) errorVewParams).setMargins(0, 0, 0, 0);
            }
            webViewParams.width = lWidth;
            webViewParams.height = lHeight;
            if (webViewParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webViewParams).setMargins(0, 0, 0, 0);
            }
            ViewGroup.LayoutParams lParams = ivClose.getLayoutParams();
            if (lParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) lParams).removeRule(RelativeLayout.ABOVE);
                ((RelativeLayout.LayoutParams) lParams).addRule(RelativeLayout.ALIGN_TOP, containerWebView.getId());
                ((RelativeLayout.LayoutParams) lParams).addRule(RelativeLayout.END_OF, containerWebView.getId());
            }
        } catch (Exception e) {
            // A failure is only logged; params already changed before it keep their new values.
            XDLogger.e("adaptScreenLandscape error: " + e.getMessage());
        }
    }

    /**
     * Mirror of the landscape layout: full width with 10 dp side margins, 413 dp high, and the
     * close button above the web view at the parent's end. The landscape rules are removed first.
     */
    private void adaptScreenPortrait() {
        try {
            UIUtils utils = UIUtils.INSTANCE;
            int lHeight = utils.dp2px(413F);
            int lMarginSize = utils.dp2px(10F);
            ViewGroup.LayoutParams errorVewParams = netErrorView.getLayoutParams();
            ViewGroup.LayoutParams webViewParams = containerWebView.getLayoutParams();

            errorVewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            errorVewParams.height = lHeight;
            if (errorVewParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) errorVewParams).setMargins(lMarginSize, 0, lMarginSize, 0);
            }
            webViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webViewParams.height = lHeight;
            if (webViewParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webViewParams).setMargins(lMarginSize, 0, lMarginSize, 0);
            }
            ViewGroup.LayoutParams lParams = ivClose.getLayoutParams();
            if (lParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lParams).removeRule(RelativeLayout.ALIGN_TOP);
                ((RelativeLayout.LayoutParams) lParams).removeRule(RelativeLayout.END_OF);
                ((RelativeLayout.LayoutParams) lParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) lParams).addRule(RelativeLayout.ABOVE, containerWebView.getId());
            }
        } catch (Exception e) {
            XDLogger.e("adaptScreenPortrait error: " + e.getMessage());
        }
    }

    /**
     * Showing is immediate. Hiding also schedules a message that re-shows the button after
     * duration ms. A missing duration parses as 0, so the button comes back on the next handler
     * turn. Without mHandler the button simply stays hidden.
     */
    private void handleCloseButton(boolean isShow, long duration) {
        if (isShow) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
            if (mHandler != null) {
                if (mCloseButtonHideFallbackRunnable == null) {
                    mCloseButtonHideFallbackRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Same shape the page sends: {"name": ..., "data": {"isShow": true}},
                            // so the re-show is handled like a page request.
                            final JSONObject jsObj = new JSONObject();
                            try {
                                jsObj.put("name", JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN);

                                final JSONObject jsData = new JSONObject();
                                jsData.put("isShow", true);

                                jsObj.put("data", jsData);
                            } catch (JSONException ignored) {
                            }
                            if (mHandler != null) {
                                mHandler.sendJSMethodInvokeData(jsObj.toString());
                            }
                        }
                    };
                } else {
                    // Only the latest timer counts; hide(3000) followed one second later by
                    // hide(5000) re-shows at about 6 s, not 3 s.
                    mHandler.removeCallbacks(mCloseButtonHideFallbackRunnable);
                }
                mHandler.postDelayed(mCloseButtonHideFallbackRunnable, duration);
            }
        }
    }

    /**
     * The type of "data" depends on the action: a URL string for openBrowser, an object for the
     * close button and the result, a boolean for paymentCancel. An empty input logs and returns.
     * Malformed JSON, and any exception from the handlers (for example, no app to open a URL), is
     * logged, not thrown.
     */
    private void handleJSCallbackData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            XDLogger.e("handleJSCallbackData jsonStr is empty");
            return;
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("handleJSCallbackData jsonStr: " + jsonStr);
        }

        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            final String actionName = jsonObject.optString("name");
            if (JS_ACTION_OPEN_BROWSER.equals(actionName)) {
                openBrowser(jsonObject.optString("data"));
            } else if (JS_ACTION_HANDLE_CLOSE_BUTTON.equals(actionName)
                    || JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN.equals(actionName)) {
                JSONObject jsData = jsonObject.optJSONObject("data");
                if (jsData != null) {
                    // isShow defaults to true, so {"data":{}} shows the button; a missing duration
                    // defaults to 0.
                    boolean isShow = jsData.optBoolean("isShow", true);
                    long duration = jsData.optLong("duration");
                    handleCloseButton(isShow, duration);
                } else {
                    XDLogger.e("handle close button parse jsonStr error: data is null.");
                }
            } else if (JS_ACTION_PAYMENT_CANCEL.equals(actionName)) {
                // optBoolean yields false when "data" is missing or not boolean, which leaves the
                // dialog open.
                boolean data = jsonObject.optBoolean("data");
                handlePaymentCancel(data);
            } else if (JS_ACTION_PAYMENT_RESULT.equals(actionName)) {
                JSONObject jsData = jsonObject.optJSONObject("data");
                if (jsData != null) {
                    int result = jsData.optInt("result");
                    String msg = jsData.optString("msg");
                    handlePaymentResult(result, msg);
                } else {
                    XDLogger.e("handle payment result parse jsonStr error: data is null.");
                }
            }
        } catch (JSONException e) {
            XDLogger.e("handleJSCallbackData parse jsonStr error: " + e.getMessage());
        } catch (Exception e) {
            XDLogger.e("handleJSCallbackData error: " + e.getMessage());
        }
    }

    /**
     * Only true reports a cancel and closes; false does nothing.
     */
    private void handlePaymentCancel(boolean data) {
        if (data) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }

            dismissAllowingStateLoss();
        }
    }

    /**
     * Always dismisses, even with no callback; for example, result 2 with msg "x" becomes
     * payFailed(2, "x").
     */
    private void handlePaymentResult(int result, String msg) {
        if (webPayCallback != null) {
            if (result == JS_PAYMENT_RESULT_CANCEL) {
                webPayCallback.payCancel();
            } else if (result == JS_PAYMENT_RESULT_SUCCESS) {
                webPayCallback.payCompleted();
            } else {
                webPayCallback.payFailed(result, msg);
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * Handle the processing of intent://
     * Opens the intent when its scheme is in the configured scheme list;
     * if no app can handle it, tries to open the Google Play page of the target package.
     */
    private boolean handleSchemeIntent(final String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The BROWSABLE category and the cleared component and selector limit the target to
            // activities that accept browsable links, instead of one named explicitly in the URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (URISyntaxException e) {
            XDLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        if (intent != null) {
            final String targetScheme = intent.getScheme();
            if (androidSchemesData != null && androidSchemesData.size() > 0) {
                for (int i = 0; i < androidSchemesData.size(); i++) {
                    final String scheme = androidSchemesData.get(i);
                    if (scheme == null || scheme.length() <= 0 || targetScheme == null || targetScheme.length() <= 0
                            || !(scheme.equals(targetScheme) || scheme.startsWith(targetScheme + ":"))) {
                        continue;
                    }
                    try {
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        XDLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                        // Falls back to the store page only when the intent URL named a package.
                        final String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                // If the store page also fails, the loop goes on, and a later
                                // matching entry retries the same intent.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                return true;
                            } catch (Exception ex) {
                                XDLogger.e("handleSchemeIntent try to guide to Google Play error: " + ex.getMessage());
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * @param url jump's link
     * @return if it is 'true' means that the jump is intercepted,
     * if it is 'false' means that it is not intercepted, and continue to process the jump logic
     */
    private boolean handlerShouldOverrideUrlLoading(final String url) {
        // Intercept non-web links
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isJavaScriptUrl(url)) {
            // Only http(s) and javascript: URLs return false and load in place; every other scheme
            // is intercepted, and a parse failure is consumed too.
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                XDLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
                return true;
            }
            if (uri != null) {
                final String uriScheme = uri.getScheme();
                if ("intent".equals(uriScheme)) {
                    return handleSchemeIntent(url);
                }
                try {
                    // Any other scheme, e.g. mailto:, goes to whichever app claims it; a failure
                    // is logged and the link is still consumed.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (Exception e) {
                    XDLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when the activity is gone or the URL is empty. Otherwise the spinner is closed
     * by onProgressChanged at 100, by showErrorView, or by the timeout.
     */
    private void loadWebView() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            LoadingManager.showLoading(activity, TIME_OUT);
        }
    }

    /**
     * Arguments are attached before they are filled, which works because the same Bundle object is
     * filled afterwards. An empty URL is left out, so loadWebView later loads nothing.
     */
    public static CNWebPayDialogFragment newInstance(String title, String url) {
        final Bundle args = new Bundle();
        final CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.setArguments(args);

        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }

        return fragment;
    }

    /**
     * Any exception from startActivity reaches handleJSCallbackData, which logs it.
     */
    private void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Reached only from main-frame load errors; tapping the error view retries.
     */
    private void showErrorView() {
        LoadingManager.dismissLoading();
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * The request runs on the IO scheduler and its result is applied on the main thread, where
     * shouldOverrideUrlLoading also reads the list. A failure only logs, and a null result keeps
     * the previous list.
     */
    protected void fetchOSSWebSchemeData() {
        final OSSWebSchemeApiService schemeApiService = Api.getInstance().getService("https://website.payment-cdn.example/", OSSWebSchemeApiService.class);
        schemeApiService.fetchOSSWebSchemesData()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<WebSchemesConfig>(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        XDLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(WebSchemesConfig result) {
                        if (result != null) {
                            androidSchemesData = result.intentSchemes;
                        }
                    }
                }));
    }

    @Override
    public int getLayoutResId() {
        return PaymentResourceIds.layout.xdg_dialog_web_pay_cn;
    }

    @Override
    public void initView(@NonNull View rootView) {
        // Created before the JavaScript interfaces are added, so bridge calls always find it.
        mHandler = new CommonJSHandler<>(this);
        ivClose = rootView.findViewById(PaymentResourceIds.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the button counts as a cancel.
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        netErrorView = rootView.findViewById(PaymentResourceIds.id.netErrorView);
        netErrorTextView = rootView.findViewById(PaymentResourceIds.id.netErrorTextView);
        containerWebView = rootView.findViewById(PaymentResourceIds.id.containerWebView);

        // If the activity is gone, the views stay bound but the web view is not configured,
        // nothing loads and the retry tap is not wired.
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        final Bundle args = getArguments();
        if (args != null) {
            // Defaults to "", which loadWebView treats as nothing to load.
            currentLoadUrl = args.getString(ARGUMENT_URL, "");
        }

        containerWebView.setBackgroundColor(Color.TRANSPARENT);
        // Rounds the corners by 8 dp; setClipToOutline below is what makes the page content follow
        // this outline.
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.INSTANCE.dp2px(CNWebPayDialogFragment.this.getActivity(), 8F));
            }
        });
        containerWebView.setClipToOutline(true);
        containerWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 means the page has finished loading, so the spinner started in loadWebView
                // is closed here.
                if (newProgress == 100) {
                    // When the loading is complete
                    LoadingManager.dismissLoading();
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                    }
                }
            }
        });
        containerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                XDLogger.i("inject interface on start");

                // Injected at every page start because a new document loses earlier globals. It
                // defines window._xd_jsbridge.invoke, which forwards a string to the xd_android
                // interface and logs any error to the console.
                String mInjectJsCode = ";(function (window) {\n" +
                        "  window._xd_jsbridge = {\n" +
                        "    invoke: function (urlString) {\n" +
                        "      try {\n" +
                        "             window.xd_android.methodInvoke(urlString)" +
                        "      } catch (error) {\n" +
                        "        console.error('xd-jsbridge error::', error)\n" +
                        "      }\n" +
                        "    },\n" +
                        "  };\n" +
                        "  window._xd_jsbridge.env = {};\n" +
                        "})(window);";

                // Inject the JS bridge and log the result
                containerWebView.evaluateJavascript("javascript:" + mInjectJsCode, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        XDLogger.i("inject interface value: " + value);
                    }
                });

            }

            // Legacy overload; here it only logs. The error view is shown by the request-based
            // overload below.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView onReceivedError: errorCode = " + errorCode + ", description = " + description
                            + ", failingUrl = " + failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView shouldOverrideUrlLoading: url = " + url);
                }
                // Recorded before the checks, so a retry after an error reloads this URL.
                currentLoadUrl = url;
                // "#success" anywhere in the URL, e.g. ".../done#success", reports completion; it
                // is tested first, so a URL containing both markers counts as success.
                if (url.contains("#success")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCompleted();
                    }
                    dismissAllowingStateLoss();
                } else if (url.contains("#cancel")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCancel();
                    }
                    dismissAllowingStateLoss();
                } else {
                    return handlerShouldOverrideUrlLoading(url);
                }
                // Reached only after a success or cancel was reported; the base result lets the
                // navigation continue while the dialog closes.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images are ignored. A main-frame failure
                // blanks the page, so the error page is hidden behind the retry view.
                if (request.isForMainFrame()) { // if the error is for the main frame
                    // stop loading
                    view.loadUrl("about:blank");
                    showErrorView();
                }
            }
        });

        // Exposed to the page as XDWebInterface; it forwards order events to PaymentLogger under
        // the current web trace.
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {
            @Override
            @JavascriptInterface
            public void logOrderCreateFailed(String op_type, String channel_id, String product_id, String fail_msg) {
                PaymentLogger.logWebOrderCreateFailed(PaymentLogger.getActiveWebTrace(), op_type, channel_id, product_id, fail_msg);
            }

            @Override
            @JavascriptInterface
            public void logOrderCreateSuccess(String op_type, String channel_id, String product_id) {
                PaymentLogger.logWebOrderCreateSuccess(PaymentLogger.getActiveWebTrace(), op_type, channel_id, product_id);
            }

            @Override
            @JavascriptInterface
            public void logCreateOrder(String op_type, String channel_id, String product_id) {
                PaymentLogger.logWebCreateOrder(PaymentLogger.getActiveWebTrace(), op_type, channel_id, product_id);
            }
        }, "XDWebInterface");

        // Target of the injected bridge. JavascriptInterface methods run off the UI thread, so the
        // JSON is passed to mHandler instead of touching views here.
        containerWebView.addJavascriptInterface(new ICommonJSInterface () {
            @Override
            @JavascriptInterface
            public void methodInvoke(String json){
                if (mHandler != null) {
                    mHandler.sendJSMethodInvokeData(json);
                }
            }
        }, "xd_android");

        // The load starts before the retry view is wired and before the landscape layout is
        // applied.
        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads currentLoadUrl, which may be the last URL navigated to rather than the
                // original.
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adapted at start; portrait relies on the sizes of the inflated layout.
        final Resources resources = getResources();
        if (resources != null) {
            final Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptScreenLandscape();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, gets the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fetchOSSWebSchemeData();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.release();
        }

        // Destroying and clearing the field frees the WebView and makes later null checks skip it.
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onDialogBackPressed() {
        // Back counts as a cancel, and the base class then handles the press.
        if (webPayCallback != null) {
            webPayCallback.payCancel();
        }
        super.onDialogBackPressed();
    }

    @Override
    public void onJSJsonDataCall(String jsonData) {
        handleJSCallbackData(jsonData);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs the page opening under the same active web trace that the bridge's order events
        // use.
        PaymentLogger.callPaymentPage(PaymentLogger.getActiveWebTrace());
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        // Not stored in the arguments, so a recreated fragment has no callback until this is
        // called again.
        this.webPayCallback = webPayCallback;
    }
}
