/*
 * Hosts a web page that runs an authorization flow in a TDSWebView and reports its outcome to
 * listeners on the SimpleLocalBroadcastManager channel named by APPLE_AUTH_BROADCAST_NAME. The
 * start URL arrives as an intent extra. initView wires the buttons, the error view and the WebView
 * delegate, then either loads that URL or reports failure at once. Each navigation is checked in
 * shouldOverrideUrlLoading, and a URL containing the token marker ends the screen with a success
 * or failure broadcast built from its code and token query values. Back, the back button and close
 * all end in a cancel broadcast, unless the WebView still has history to step back through.
 */
package com.xd.sdk.account.v2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.annotation.NonNull;

import com.xd.sdk.account.AccountResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.TDSWebView;
import com.xd.sdk.core.ui.SafeNotchScreenBaseActivity;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.sdk.core.widget.LoadingManager;

import java.util.Collections;
import java.util.HashMap;

public class AppleAuthActivity extends SafeNotchScreenBaseActivity {

    /**
     * Keys of the success map broadcast by shouldOverrideUrlLoading; receivers read the code and
     * token values under these names.
     */
    public final static String APPLE_AUTH_CODE = "xdg_apple_code";
    public final static String APPLE_AUTH_TOKEN = "xdg_apple_token";

    private TDSWebView webView;
    private LinearLayout llErrorView;
    private TextView tvErrorView;
    private OnBackInvokedCallback onBackInvokedCallback;

    /**
     * Start URL read from the intent, kept so the error view can reload the same page after a
     * failed load.
     */
    private String currentUrl;

    /**
     * Channel name for every broadcast from this screen; a listener must register under the same
     * name to get cancel, failure or success.
     */
    public static final String APPLE_AUTH_BROADCAST_NAME = "broadcast_apple_auth";

    /**
     * Returns the decoded value of the named query parameter, or null when the query lacks it; the
     * fragment is not searched.
     */
    private String extractUriParamsByName(String uri, String name) {
        Uri url = Uri.parse(uri);
        return url.getQueryParameter(name);
    }

    /**
     * On API 33 and above this registers a priority-0 back callback that follows the same rule as
     * onBackPressed: step back in web history if possible, otherwise broadcast cancel and finish.
     * The callback is kept in a field so onDestroy can unregister it.
     */
    private void setupBackInvokeAtLeastT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                        finish();
                    }
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, onBackInvokedCallback);
        }
    }


    @Override
    public int getContentLayoutResId() {
        return AccountResources.layout.xd_tl_activity_apple_web_auth;
    }

    @Override
    public void initView(@NonNull View contentView) {
        setupBackInvokeAtLeastT();

        // A missing intent or extra leaves currentUrl null, which the check at the end of this
        // method turns into a failure broadcast.
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(BaseAuthActivity.EXTRA_BUNDLE_URL);
        }

        contentView.findViewById(AccountResources.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                    finish();
                }
            }
        });
        // Close ignores web history and cancels at once.
        contentView.findViewById(AccountResources.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });

        llErrorView = contentView.findViewById(AccountResources.id.ll_error_view);
        tvErrorView = contentView.findViewById(AccountResources.id.tv_error_tips);
        tvErrorView.setText(Res.getStringValue(this, "tds_network_error_retry"));

        webView = contentView.findViewById(AccountResources.id.wv_auth_container);
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String webUrl, boolean isReload) {

            }

            @Override
            public void onPageLoadingCompleted() {
                // Dismisses the loading indicator that the error-view retry shows.
                LoadingManager.dismissLoading();
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void showErrorView() {
                // Shows the tappable error view; tapping it hides the view again and reloads
                // currentUrl.
                llErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Any URL containing the marker counts as the result page, wherever the marker
                // appears. Success needs only one of code or token. For example, a query with
                // code=abc and no token broadcasts success with code abc and a null token entry,
                // while a query with neither broadcasts failure.
                if (!TextUtils.isEmpty(url) && url.contains("apple/web/token")) {
                    String code = extractUriParamsByName(url, "code");
                    String token = extractUriParamsByName(url, "token");

                    // 返回结果为空，授权失败
                    if ((code == null || code.length() == 0) &&
                            (token == null || token.length() == 0)) {
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "Apple authorization's result has empty value"));
                        finish();
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put(APPLE_AUTH_CODE, code);
                        params.put(APPLE_AUTH_TOKEN, token);
                        SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS, params);
                        finish();
                    }
                }
                // Returns false in every case, so the WebView goes on handling the navigation even
                // after finish has been called.
                return false;
            }
        });
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llErrorView.setVisibility(View.GONE);
                LoadingManager.showLoading(AppleAuthActivity.this);
                webView.loadUrl(currentUrl);
            }
        });

        // An empty or null start URL cannot be loaded, so the screen reports failure with a reason
        // and closes without showing a page.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }
    }

    /**
     * Same rule as the back button and the API 33 callback; super.onBackPressed closes the
     * activity after the cancel broadcast.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(AppleAuthActivity.APPLE_AUTH_BROADCAST_NAME).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView and clears the field so any later back handling sees null and takes
        // the cancel path. The back callback is then unregistered before super.onDestroy so the
        // dispatcher drops it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
                onBackInvokedCallback = null;
            }
        }
        super.onDestroy();
    }
}
