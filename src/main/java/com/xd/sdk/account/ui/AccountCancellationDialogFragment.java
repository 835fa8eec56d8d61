/*
 * A web-view dialog that shows the page at the given URL and logs the user out on close once the
 * page has visited a URL containing "success". It builds on WebViewDialogFragment. initView reuses
 * the parent's views, turns on WebView debugging outside release builds and wires the close
 * button. It also sets a client delegate that dismisses loading, shows the error view, sets the
 * title and tracks success. Last, it installs a listener that reapplies immersive flags on devices
 * judged to have a navigation bar. isCancellationSuccess is the only state shared between the web
 * callbacks and the close button.
 */
package com.xd.sdk.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.widget.TDSWebView;
import com.xd.sdk.common.widget.WebViewDialogFragment;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.widget.LoadingManager;

import java.lang.reflect.Method;

public class AccountCancellationDialogFragment extends WebViewDialogFragment {

    /**
     * Set only in doUpdateVisitedHistory and never reset, so once success has been seen, every
     * later close logs out.
     */
    private boolean isCancellationSuccess = false;

    public static AccountCancellationDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        AccountCancellationDialogFragment fragment = new AccountCancellationDialogFragment();
        fragment.setArguments(args);
        // The Bundle is already attached, so adding the URL here still reaches the fragment. A
        // null or empty url leaves the key absent.
        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }
        return fragment;
    }

    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // An id of 0 means the framework resource does not exist, and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the qemu.hw.mainkeys system property by reflection. "1" forces no bar, "0"
            // forces a bar, and any other value keeps the resource answer. Any exception only logs
            // a warning.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {   // 没有导航栏
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)){ // 有导航栏
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            XDLogger.w("checkDeviceHasNavigationBar error: " + e.getMessage());
        }
        return hasNavigationBar;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        if (!EnvHelper.isReleaseEnv()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before dismissal, and only when the activity is still attached.
                if (isCancellationSuccess) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        XDGAccount.logout(activity);
                    }
                }
                dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {

            @Override
            public void onPageLoadingCompleted() {
                LoadingManager.dismissLoading();
            }

            @Override
            public void showErrorView() {
                LoadingManager.dismissLoading();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Only hides the back button. Returning false lets the WebView load the URL
                // itself, and success is recorded in doUpdateVisitedHistory.
                if (url.contains("success")) {
                    // 隐藏返回按钮
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
                return false;
            }

            @Override
            public void onReceivedTitle(String title) {
                webTitleTextView.setText(title);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // Any visited URL containing "success", such as one ending in /success, marks the
                // flow done and hides the back button.
                if (url.contains("success")) {
                    isCancellationSuccess = true;
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        setupSystemUIListener();
    }


    private void setupSystemUIListener() {
        boolean hasNavigationBar = checkDeviceHasNavigationBar(getActivity());
        // The listener is installed only when a bar is detected and both the dialog and its window
        // exist. Otherwise system UI is left alone.
        if (hasNavigationBar) {
            Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            final View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Each system UI visibility change, such as the user swiping the bars in,
                        // immediately reapplies the fullscreen immersive flags.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    }
                });
            }
        }
    }
}
