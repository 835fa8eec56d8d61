/*
 * Shows the Apple sign-in web page in a TDSWebView and reports the outcome through the local
 * broadcast named broadcast_apple_auth, using the action codes defined in BaseAuthActivity.
 * initView reads the start URL from the intent, wires the back, close and retry controls, and
 * watches navigations for a path containing apple/web/token. The code and token query parameters
 * of that path become a success or failure broadcast, after which the activity finishes. Close,
 * back with no web history, the Android 13+ back gesture and an empty start URL each broadcast a
 * cancel or failure before closing.
 */
package com.xd.intl.account.v2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import com.xd.intl.account.R;
import com.xd.intl.common.base.SafeNotchScreenBaseActivity;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;

import java.util.Collections;
import java.util.HashMap;

public class AppleAuthActivity extends SafeNotchScreenBaseActivity {

    //apple 回调监听的广播名
    public static final String APPLE_AUTH_BROADCAST_NAME = "broadcast_apple_auth";

    //apple 的授权码 code,token
    public static final String APPLE_AUTH_CODE = "xdg_apple_code";
    public static final String APPLE_AUTH_TOKEN = "xdg_apple_token";

    /**
     * Nulled in onDestroy; every back handler checks for null before using it.
     */
    private TDSWebView webView;
    private LinearLayout llErrorView;
    private TextView tvErrorView;


    /**
     * Start URL taken from the intent extra; the retry tap on the error view also reloads it.
     */
    private String currentUrl;

    /**
     * Returns null when the parameter is absent. An empty value comes back as an empty string,
     * which the caller treats the same as absence.
     */
    private String extractUriParamsByName(String uri, String name) {
        return Uri.parse(uri).getQueryParameter(name);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.xd_tl_activity_apple_web_auth;
    }


    /**
     * Register Android 13+ Back
     */
    private void setupBackInvokeAtLeastT() {
        // On API 33 and above, back gestures come through this callback and follow the toolbar
        // back rule: step back in web history if possible, otherwise broadcast cancel and close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                            finish();
                        }
                    });
        }
    }

    @Override
    public void initView(@NonNull View view) {

        setupBackInvokeAtLeastT();

        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(BaseAuthActivity.EXTRA_BUNDLE_URL);
        }

        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
            finish();
        });

        llErrorView = view.findViewById(R.id.ll_error_view);
        tvErrorView = view.findViewById(R.id.tv_error_tips);
        tvErrorView.setText(Res.getStringValue(this, "tds_network_error_retry"));


        webView = view.findViewById(R.id.wv_auth_container);

        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Any URL containing apple/web/token is treated as the result redirect. For
                    // example, a query of code=abc gives code abc and token null, which counts as
                    // success; the map carries abc under xdg_apple_code and null under
                    // xdg_apple_token.
                    if (url.contains("apple/web/token")) {
                        String code = extractUriParamsByName(url, "code");
                        String token = extractUriParamsByName(url, "token");

                        // Success needs at least one of the two values to be non-empty. When both
                        // are missing or empty, a failure with a reason is sent instead.
                        if ((code != null && code.length() != 0) ||
                                (token != null && token.length() != 0)) {
                            HashMap<String, Object> resultData = new HashMap<>();
                            resultData.put(APPLE_AUTH_CODE, code);
                            resultData.put(APPLE_AUTH_TOKEN, token);
                            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS, resultData);
                            finish();
                        } else {
                            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "Apple authorization's result has empty value"));
                            finish();
                        }
                    }
                }
                // Returns false on every path, including after finish() has been called.
                return false;
            }

            @Override
            public void showErrorView() {
                llErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }
        });

        // Retry hides the error view, shows a loading toast and reloads currentUrl;
        // onPageLoadingCompleted dismisses that toast once the page finishes.
        llErrorView.setOnClickListener(v -> {
            llErrorView.setVisibility(View.GONE);
            TDSToastManager.instance().showLoading(AppleAuthActivity.this);
            webView.loadUrl(currentUrl);
        });

        // An empty start URL cannot be loaded, so the caller gets a failure broadcast and the
        // activity closes at once.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on older Android follows the same history rule; the cancel is sent before
        // super.onBackPressed closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super.onDestroy releases it. Nulling the field makes the
        // back handlers' null checks skip it afterwards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
