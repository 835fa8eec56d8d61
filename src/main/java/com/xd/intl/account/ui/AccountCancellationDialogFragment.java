/*
 * Shows the account deletion web page in a dialog and tracks whether deletion succeeded, so that
 * closing the dialog can log the user out. newInstance passes the page URL through the fragment
 * arguments. initView wires the close button and the web view callbacks, and on devices found to
 * have a navigation bar it adds a listener that keeps the system bars hidden. A visited URL
 * containing success sets isCancellationSuccess and hides the back button, and the close handler
 * reads that flag before dismissing.
 */
package com.xd.intl.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.lang.reflect.Method;

public class AccountCancellationDialogFragment extends WebViewDialogFragment {

    /**
     * 是否注销成功
     */
    private boolean isCancellationSuccess = false;

    public static AccountCancellationDialogFragment newInstance(String cancelUrl) {
        final Bundle args = new Bundle();
        final AccountCancellationDialogFragment fragment = new AccountCancellationDialogFragment();
        fragment.setArguments(args);
        // An empty or null URL is simply not stored, leaving the argument_url key absent.
        if (!TextUtils.isEmpty(cancelUrl)) {
            args.putString("argument_url", cancelUrl);
        }

        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Web contents debugging is switched on for every WebView in the process whenever the
        // environment is not release.
        if (!EnvHelper.isReleaseEnv()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs only after a success URL has been seen; closing earlier just
                // dismisses the dialog and keeps the session.
                if (isCancellationSuccess) {
                    // 只有注销成功才需要退出登录
                    XDGAccount.logout();
                }
                dismissAllowingStateLoss();
            }
        });
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // 页面URL包含 success 时表示注销已成功，不允许返回
                if (url.contains("success")) {
                    isCancellationSuccess = true;
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
                webTitleTextView.setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // This only hides the back button; the success flag is set in
                // doUpdateVisitedHistory. Returning false does not claim the URL as handled here.
                if (url.contains("success")) {
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
                return false;
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }
        });
        setupSystemUIListener();
    }

    private void setupSystemUIListener() {
        // Each early return leaves the system bars under default control: there is no navigation
        // bar, or no dialog, window or decor view yet.
        if (!checkDeviceHasNavigationBar(getActivity())) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Any visibility change, such as the bars being revealed, reapplies the immersive
        // full-screen flags so the navigation and status bars hide again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 隐藏虚拟按键, 并且全屏
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean and lets the qemu.hw.mainkeys
     * system property override it: "1" gives false, "0" gives true, and any other value or null
     * keeps the resource result. For example, a resource of true with the property "1" returns
     * false.
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            XDLogger.w("checkDeviceHasNavigationBar error: " + e.getMessage());
        }
        return hasNavigationBar;
    }
}
