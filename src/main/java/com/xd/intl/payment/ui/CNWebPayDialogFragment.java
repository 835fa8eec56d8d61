/*
 * Shows a web payment page in a dialog and reports its outcome through a WebPayCallback.
 * newInstance stores the URL in the arguments, onCreate starts fetching the list of allowed intent
 * schemes, and initView wires the WebView clients and JS interfaces before loading the page.
 * Outcomes arrive in three ways: "#success"/"#cancel" URLs caught in shouldOverrideUrlLoading,
 * JSON messages that page script passes to xd_android.methodInvoke and that come back through
 * mHandler into handleJSCallbackData, and the close button or back press. Each of these paths
 * notifies the callback if one is set; the URL and JSON outcome paths and the close button also
 * dismiss the dialog.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import androidx.annotation.P_2;

import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.base.CommonJSHandler;
import com.xd.intl.common.base.ICommonJSInterface;
import com.xd.intl.common.base.ICommonMessageHandler;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R_2;
import com.xd.intl.payment.entities.WebSchemesConfig;
import com.xd.intl.payment.payjs.XDPayJSInterface;
import com.xd.intl.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CNWebPayDialogFragment extends BaseDialogFragment implements ICommonMessageHandler {

    public static final String TAG = "CNWebPayDialogFragment";
    /**
     * Keys into the arguments Bundle; newInstance writes them, and initView reads only the URL
     * key.
     */
    private static final String ARGUMENT_URL = "argument_url";
    private static final String ARGUMENT_TITLE = "argument_title";
    /**
     * Matched against the "name" field of JSON messages in handleJSCallbackData. The BY_OWN name
     * is also what the close-button fallback runnable sends to itself.
     */
    private static final String JS_ACTION_OPEN_BROWSER = "action_openBrowser";
    private static final String JS_ACTION_PAYMENT_CANCEL = "action_paymentCancel";
    private static final String JS_ACTION_PAYMENT_RESULT = "action_paymentResult";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON = "action_handleCloseButton";
    private static final String JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN = "action_handleCloseButtonByOwn";
    /**
     * Values of "result" in a paymentResult message; any other value is passed to payFailed as the
     * error code.
     */
    private static final int JS_PAYMENT_RESULT_CANCEL = 0;
    private static final int JS_PAYMENT_RESULT_SUCCESS = 1;
    /**
     * Milliseconds given to the loading indicator in loadWebView.
     */
    private static final int TIME_OUT = 5000;
    //允许跳转的 intent scheme 白名单，不在白名单中的 scheme 不进行跳转
    private List<String> androidSchemesData;

    /**
     * Null until setWebPayCallback is called; every notification is null-checked, so without a
     * callback an outcome only dismisses the dialog.
     */
    private WebPayCallback webPayCallback;
    /**
     * Destroyed and set to null in onDestroy.
     */
    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    /**
     * Starts as the argument URL and is overwritten with each URL seen in
     * shouldOverrideUrlLoading, so a retry from the error view reloads the last navigated URL, not
     * the original one.
     */
    private String currentLoadUrl;
    private ImageView ivClose;

    /**
     * Built with this fragment as its message handler, so JSON sent through it is expected to
     * return through onJSJsonDataCall. It also runs the delayed close-button runnable.
     */
    private CommonJSHandler<CNWebPayDialogFragment> mHandler;
    /**
     * Created once and reused, so a new hide request can cancel the pending one by identity.
     */
    private Runnable mCloseButtonHideFallbackRunnable;

    public interface WebPayCallback {
        /**
         * 支付完成。
         */
        void payCompleted();

        /**
         * 支付已取消。
         */
        void payCancel();

        /**
         * 支付失败。
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        void payFailed(int code, String msg);

    }

    /**
     * A null or empty title or url is not stored; with no URL, currentLoadUrl ends up "" and
     * loadWebView loads nothing. Putting values after setArguments still works because the same
     * Bundle object is held.
     */
    public static CNWebPayDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R_2.layout.xdg_dialog_web_pay_cn;
    }

    @Override
    public void initView(@NonNull View contentView) {
        // Created before the JS interfaces are registered, so methodInvoke and handleCloseButton
        // find it set.
        mHandler = new CommonJSHandler<>(this);
        ivClose = contentView.findViewById(R_2.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand counts as a cancel.
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        netErrorView = contentView.findViewById(R_2.id.netErrorView);
        netErrorTextView = contentView.findViewById(R_2.id.netErrorTextView);
        containerWebView = contentView.findViewById(R_2.id.containerWebView);
        final Activity activity = getActivity();
        // If the activity is gone, initView stops here. The close button is already wired, but the
        // WebView is left unconfigured and nothing is loaded.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentLoadUrl = arguments.getString(ARGUMENT_URL, "");
        }
        // A transparent background lets the rounded corners set below show what is behind the
        // dialog.
        containerWebView.setBackgroundColor(0);
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), com.tds.common.utils.UIUtils.dp2px(getActivity(), 8.0F));
            }
        });
        // Without clipping to the outline, the 8dp rounded outline would not cut the web content.
        containerWebView.setClipToOutline(true);
        containerWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Full progress hides the loading indicator shown by loadWebView.
                if (newProgress == 100) {
                    TDSToastManager.instance().dismiss();
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                    }
                }
            }
        });
        containerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older overload only logs; the request-based overload below decides whether
                // to show the error view.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView onReceivedError: errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //判断如果是MainFrame的错误，那么就加载错误页面，否则直接忽略
                if (request.isForMainFrame()) {
                    // Loading a blank page clears the WebView's own error page before netErrorView
                    // is shown over it.
                    view.loadUrl("about:blank");
                    showErrorView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //注入JS Bridge
                XDLogger.i("inject interface on start");
                // Defines window._xd_jsbridge.invoke, which forwards a string to the xd_android
                // interface registered below and logs failures to the console. It is injected on
                // every page start, so each new page gets the bridge again.
                String bridgeJS = "javascript:;" +
                        "(function (window) {\n" +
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
                containerWebView.evaluateJavascript(bridgeJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        XDLogger.i("inject interface value: " + value);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("TDSWebView shouldOverrideUrlLoading: url = " + url);
                }
                // Stored before the checks, so even a hash outcome URL becomes the retry URL.
                currentLoadUrl = url;
                //判断下支付是不是hash成功
                if (url.contains("#success")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCompleted();
                    }
                    dismissAllowingStateLoss();
                    return super.shouldOverrideUrlLoading(view, url);
                }

                //支付取消
                if (url.contains("#cancel")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCancel();
                    }
                    dismissAllowingStateLoss();
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Every other URL goes through the scheme rules in
                // handlerShouldOverrideUrlLoading.
                return handlerShouldOverrideUrlLoading(url);
            }
        });
        // Exposed to page script as XDWebInterface; each method only forwards its arguments to
        // PaymentLogger.
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {
            @JavascriptInterface
            @Override
            public void logCreateOrder(String welfareId, String transactionId, String price) {
                PaymentLogger.getInstance().logWebCreateOrder(welfareId, transactionId, price);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateSuccess(String fakeOrderId, String welfareId, String transactionId) {
                PaymentLogger.getInstance().logWebOrderCreateSuccess(fakeOrderId, welfareId, transactionId);
            }

            @JavascriptInterface
            @Override
            public void logOrderCreateFailed(String welfareId, String transactionId, String price, String error) {
                PaymentLogger.getInstance().logWebOrderCreateFailed(welfareId, transactionId, price, error);
            }

        }, "XDWebInterface");
        containerWebView.addJavascriptInterface(new ICommonJSInterface() {
            @JavascriptInterface
            @Override
            public void methodInvoke(@P_2 String data) {
                if (mHandler != null) {
                    mHandler.sendJSMethodInvokeData(data);
                }
            }
        }, "xd_android");

        // Loading starts only after the clients and interfaces are set, so the first onPageStarted
        // already injects the bridge.
        loadWebView();
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads currentLoadUrl and hides the error view; a new main-frame error
                // shows it again.
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // Only landscape is adapted at startup; the layout file's own sizes serve as
                // portrait, and adaptScreenPortrait runs only on a configuration change.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adaptScreenLandscape();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    /**
     * 横屏适配
     */
    private void adaptScreenLandscape() {
        try {
            final UIUtils utils = UIUtils.INSTANCE;

            final int width = utils.dp2px(530);
            final int height = utils.dp2px(337);

            //适配宽高
            ViewGroup.LayoutParams netErrorLayoutParams = netErrorView.getLayoutParams();
            netErrorLayoutParams.width = width;
            netErrorLayoutParams.height = height;
            if (netErrorLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorLayoutParams).setMargins(0, 0, 0, 0);
            }

            ViewGroup.LayoutParams webLayoutParams = containerWebView.getLayoutParams();
            webLayoutParams.width = width;
            webLayoutParams.height = height;
            if (webLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webLayoutParams).setMargins(0, 0, 0, 0);
            }

            //适配关闭按钮
            ViewGroup.LayoutParams closeLayoutParams = ivClose.getLayoutParams();
            if (closeLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ABOVE);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ALIGN_TOP, containerWebView.getId());
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.END_OF, containerWebView.getId());
            }
        } catch (Exception e) {
            XDLogger.e("adaptScreenLandscape error: " + e.getMessage());
        }
    }

    /**
     * 竖屏适配
     */
    private void adaptScreenPortrait() {
        try {
            final UIUtils utils = UIUtils.INSTANCE;

            final int mHeight = utils.dp2px(413);
            final int mMargin = utils.dp2px(10);

            //适配宽高
            ViewGroup.LayoutParams netErrorLayoutParams = netErrorView.getLayoutParams();
            netErrorLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            netErrorLayoutParams.height = mHeight;
            if (netErrorLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorLayoutParams).setMargins(mMargin, 0, mMargin, 0);
            }

            ViewGroup.LayoutParams webLayoutParams = containerWebView.getLayoutParams();
            webLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webLayoutParams.height = mHeight;
            if (webLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) webLayoutParams).setMargins(mMargin, 0, mMargin, 0);
            }

            //适配关闭按钮
            ViewGroup.LayoutParams closeLayoutParams = ivClose.getLayoutParams();
            if (closeLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.ALIGN_TOP);
                ((RelativeLayout.LayoutParams) closeLayoutParams).removeRule(RelativeLayout.END_OF);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) closeLayoutParams).addRule(RelativeLayout.ABOVE, containerWebView.getId());
            }
        } catch (Exception e) {
            XDLogger.e("adaptScreenPortrait error: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the fetch before the view exists. Until it succeeds androidSchemesData is null,
        // and every intent: URL is swallowed without launching anything.
        fetchOSSWebSchemeData();
    }

    @Override
    protected void onDialogBackPressed() {
        // Back press counts as a cancel, like the close button.
        if (webPayCallback != null) {
            webPayCallback.payCancel();
        }
        super.onDialogBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @P_2 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PaymentLogger.getInstance().callPaymentPage();
    }

    @Override
    public void onDestroy() {
        // The handler is released first so queued messages and the close-button runnable are
        // cleared before the WebView is destroyed.
        if (mHandler != null) {
            mHandler.release();
        }
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    protected void fetchOSSWebSchemeData() {
        // The request runs on the IO scheduler and its result is observed on the main thread, the
        // same thread that reads androidSchemesData in the WebView callbacks. A null body leaves
        // the list unchanged, and a failure is only logged.
        OSSWebSchemeApiService apiService = Api.getInstance().getService("https://scheme-config.example/", OSSWebSchemeApiService.class);
        apiService.fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onSuccess(WebSchemesConfig data) {
                        if (data != null) {
                            androidSchemesData = data.intentSchemes;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @NonNull XDGError error) {
                        XDLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }
                }));
    }

    /**
     * 处理URL指定的请求。
     *
     * @param url 需要处理的url
     * @return true为需要拦截，false为不需要拦截。
     */
    private boolean handlerShouldOverrideUrlLoading(String url) {
        // Plain http(s) and javascript: URLs stay in the WebView (false). Everything handled below
        // returns true, so the WebView never tries to load a non-network scheme itself.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception ex) {
            XDLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + ex.getMessage());
            // An unparsable URL is blocked rather than loaded.
            return true;
        }
        if (uri == null) {
            return false;
        }
        // handle intent scheme
        if ("intent".equals(uri.getScheme())) {
            return handleSchemeIntent(url);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            XDLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
            return true;
        }
    }

    /**
     * Always returns true, so the WebView never loads the intent URL, even when nothing was
     * launched.
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (URISyntaxException e) {
            XDLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        if (intent != null) {
            String scheme = intent.getScheme();
            //如果不存在白名单里面，则统统不进行处理
            if (androidSchemesData != null && androidSchemesData.size() > 0) {
                for (int i = 0; i < androidSchemesData.size(); i++) {
                    String data = androidSchemesData.get(i);
                    if (data != null && data.length() > 0
                            && scheme != null && scheme.length() > 0
                            && (data.equals(scheme) || data.startsWith(scheme + ":"))) {
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            // If no app handles the intent but it names a package, the market
                            // details page for that package is opened instead. Otherwise the loop
                            // continues, and a later matching entry retries the launch.
                            XDLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + ex.getMessage());
                            String packageName = intent.getPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                try {
                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                    startActivity(intent2);
                                    return true;
                                } catch (Exception e2) {
                                    XDLogger.e("handleSchemeIntent try to guide to Google Play error: " + e2.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onJSJsonDataCall(@P_2 String dataString) {
        handleJSCallbackData(dataString);
    }

    /**
     * Expects {"name": action, "data": payload}; unknown names are ignored. For example,
     * {"name":"action_paymentResult","data":{"result":1}} leads to payCompleted and dismissal.
     * Exceptions from the handlers, such as an unresolved browser intent, are caught and logged.
     */
    private void handleJSCallbackData(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            XDLogger.e("handleJSCallbackData jsonStr is empty");
            return;
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("handleJSCallbackData jsonStr: " + dataString);
        }
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            String name = jsonObject.optString("name");
            if (JS_ACTION_OPEN_BROWSER.equals(name)) {
                openBrowser(jsonObject.optString("data"));
            } else if (JS_ACTION_HANDLE_CLOSE_BUTTON.equals(name)
                    || JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN.equals(name)) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // isShow defaults to true and duration to 0, so a hide message with no
                    // duration schedules the re-show with no delay.
                    handleCloseButton(data.optBoolean("isShow", true), data.optLong("duration"));
                } else {
                    XDLogger.e("handle close button parse jsonStr error: data is null.");
                }
            } else if (JS_ACTION_PAYMENT_CANCEL.equals(name)) {
                // Only a true "data" cancels; a missing or false value leaves the dialog open.
                handlePaymentCancel(jsonObject.optBoolean("data"));
            } else if (JS_ACTION_PAYMENT_RESULT.equals(name)) {
                JSONObject payResultData = jsonObject.optJSONObject("data");
                if (payResultData != null) {
                    handlePaymentResult(payResultData.optInt("result"), payResultData.optString("msg"));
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
     * An empty URL is ignored; if no activity can view the URL, the exception goes to the caller's
     * catch.
     */
    private void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * A missing "result" reads as 0 and counts as cancel. Other codes, e.g. 2 with a message,
     * become payFailed(2, msg). The dialog is dismissed even without a callback.
     */
    private void handlePaymentResult(int paymentResult, String errmsg) {
        if (webPayCallback != null) {
            if (paymentResult == JS_PAYMENT_RESULT_CANCEL) {
                webPayCallback.payCancel();
            } else if (paymentResult == JS_PAYMENT_RESULT_SUCCESS) {
                webPayCallback.payCompleted();
            } else {
                webPayCallback.payFailed(paymentResult, errmsg);
            }
        }
        dismissAllowingStateLoss();
    }

    private void handlePaymentCancel(boolean cancel) {
        if (cancel) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Hiding schedules a runnable that, after duration ms, sends an action_handleCloseButtonByOwn
     * message with isShow true back through mHandler, so the button comes back even if the page
     * never asks. A second hide restarts the timer: hide for 3000ms at t=0 and again at t=2000
     * shows the button at t=5000. Showing does not cancel a pending runnable.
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
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", JS_ACTION_HANDLE_CLOSE_BUTTON_BY_OWN);
                                JSONObject subObject = new JSONObject();
                                subObject.put("isShow", true);
                                jsonObject.put("data", subObject);
                            } catch (JSONException ignored) {
                            }
                            if (mHandler != null) {
                                mHandler.sendJSMethodInvokeData(jsonObject.toString());
                            }
                        }
                    };
                } else {
                    mHandler.removeCallbacks(mCloseButtonHideFallbackRunnable);
                }
                mHandler.postDelayed(mCloseButtonHideFallbackRunnable, duration);
            }
        }
    }

    private void showErrorView() {
        // The loading indicator is dismissed so it does not cover the error view.
        TDSToastManager.instance().dismiss();
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the activity is gone or no URL is known. The loading indicator, limited to
     * TIME_OUT ms, is dismissed at full progress or when a main-frame error occurs.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
        }
    }

    /**
     * Should be set before the page can report an outcome; until then, outcomes are not reported.
     */
    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

}
