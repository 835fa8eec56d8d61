/*
 * Shows a web page inside a full-screen dialog whose title bar holds back and close buttons.
 * newInstance stores the title and URL in the fragment arguments. initView receives the inflated
 * root view, binds the views and either sets the fixed title or lets page titles fill it. It then
 * wires the web view callbacks and starts the load. A loading indicator appears when a load starts
 * and is dismissed on completion, on failure or on destroy; a failure reveals a tappable error
 * view that retries, side padding follows screen orientation, and back presses walk the web
 * history before closing.
 */
package com.xd.sdk.common.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.ui.XDFullscreenDialogFragment;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.sdk.core.widget.LoadingManager;

public class WebViewDialogFragment extends XDFullscreenDialogFragment {

    public static final String TAG = "WebViewDialogFragment";

    /**
     * Bundle keys read by initView and loadWebView; newInstance writes them only for non-empty
     * values, so readers fall back to the empty default.
     */
    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";

    /**
     * 页面加载超时时间
     */
    private static final int TIME_OUT = 30 * 1000;

    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected FrameLayout flContentContainer;

    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;
    protected TextView webTitleTextView;

    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;

    protected TDSWebView containerWebView;

    /**
     * Caller-supplied title; when non-empty it wins, and onReceivedTitle leaves the title bar
     * untouched.
     */
    private String argumentTitle;

    /**
     * 横竖屏切换时，动态调整
     */
    private void adaptScreenLandscape() {
        // Landscape uses 35dp on the left and right to narrow the page; top and bottom padding
        // stay 0.
        int paddingPX = UIUtils.INSTANCE.dp2px(35F);
        llRootContainer.setPadding(paddingPX, 0, paddingPX, 0);
    }

    private void adaptScreenPortrait() {
        // Portrait uses 5dp per side and is applied only from onConfigurationChanged, because
        // initView handles only the landscape case.
        int paddingPX = UIUtils.INSTANCE.dp2px(5F);
        llRootContainer.setPadding(paddingPX, 0, paddingPX, 0);
    }

    /**
     * Reads the URL from the arguments and starts both the load and the loading indicator; it does
     * nothing if the activity is gone, the arguments are null or the URL is empty. The error
     * view's retry also calls it.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                // TIME_OUT is 30 * 1000 = 30000, passed as the indicator timeout on every load
                // start, including retries.
                LoadingManager.showLoading(activity, TIME_OUT);
            }
        }
    }

    /**
     * Empty title or url values are not stored, so an empty url later means loadWebView loads
     * nothing.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(bundle);

        if (!TextUtils.isEmpty(title)) {
            bundle.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    @Override
    public View getContentContainerView() {
        // Holds the frame found in initView, so it is null until initView has run.
        return flContentContainer;
    }

    @Override
    public int getLayoutResId() {
        return AppResources.layout.tds_common_webview_fullscreen;
    }

    @Override
    public View getTitleBarContainerView() {
        // Null until initView has bound the title bar.
        return titleBar;
    }

    @Override
    public void initView(View rootView) {
        // Views are looked up before the activity check, so the fields are set even when the
        // method returns early below.
        llRootContainer = (LinearLayout) rootView.findViewById(AppResources.id.ll_root_container);
        titleBar = (LinearLayout) rootView.findViewById(AppResources.id.title_bar);
        flContentContainer = (FrameLayout) rootView.findViewById(AppResources.id.fl_content_container);

        webBackImageView = (ImageView) titleBar.findViewById(AppResources.id.iv_back);
        webCloseImageView = (ImageView) titleBar.findViewById(AppResources.id.iv_close);
        webTitleTextView = (TextView) titleBar.findViewById(AppResources.id.tv_title);

        netErrorView = (LinearLayout) rootView.findViewById(AppResources.id.ll_error_view);
        netErrorTextView = (TextView) rootView.findViewById(AppResources.id.tv_error_tips);
        containerWebView = (TDSWebView) rootView.findViewById(AppResources.id.containerWebView);

        Activity activity = getActivity();
        // With no live activity, nothing below runs: no listeners, no load, and the error view
        // keeps whatever visibility the layout gives it.
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        Bundle arguments = getArguments();
        if (arguments != null) {
            argumentTitle = arguments.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(argumentTitle)) {
                webTitleTextView.setText(argumentTitle);
            }
        }

        // Back steps through web history first and dismisses only when none is left;
        // dismissAllowingStateLoss does not throw if the host state is already saved.
        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        // onPageLoadingCompleted and showErrorView both dismiss the indicator started in
        // loadWebView; returning false from shouldOverrideUrlLoading leaves every navigation to
        // the web view.
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void onPageLoadingCompleted() {
                LoadingManager.dismissLoading();
            }

            @Override
            public void onReceivedTitle(String tile) {
                // Each received page title replaces the previous one only when no argument title
                // was given, with null shown as empty text.
                if (TextUtils.isEmpty(argumentTitle)) {
                    webTitleTextView.setText(tile == null ? "" : tile);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return false;
            }

            @Override
            public void showErrorView() {
                LoadingManager.dismissLoading();
                netErrorView.setVisibility(View.VISIBLE);
            }
        });

        // Rounds the web view to an 8dp corner radius over its current size; without
        // setClipToOutline the outline would only shape shadows, not clip content.
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.INSTANCE.dp2px(getActivity(), 8f));
            }
        });
        containerWebView.setClipToOutline(true);


        loadWebView();

        // The error view is hidden and given its retry text here; tapping it reloads and hides it
        // again until showErrorView fires.
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);

        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adjusted at creation, while portrait keeps the layout's own padding.
        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adaptScreenLandscape();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets portrait padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.adaptScreenLandscape();
        } else {
            this.adaptScreenPortrait();
        }
    }

    @Override
    public void onDestroy() {
        // The indicator is dismissed in case a load is still pending. The web view is then
        // destroyed and nulled, which is why onDialogBackPressed checks for null.
        LoadingManager.dismissLoading();
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onDialogBackPressed() {
        // Hardware back mirrors the title bar button: web history first, then the base dialog
        // behaviour.
        if (containerWebView != null && containerWebView.canGoBack()) {
            containerWebView.goBack();
        } else {
            super.onDialogBackPressed();
        }
    }
}
