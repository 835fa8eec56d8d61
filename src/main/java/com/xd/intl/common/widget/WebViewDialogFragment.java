/*
 * Shows a URL in a full-screen dialog made of a title bar, an embedded web view and a
 * network-error panel. newInstance stores the title and URL as arguments. initView binds the
 * views, wires the back and close buttons and a web view callback delegate, then calls
 * loadWebView, which reads the URL argument, starts loading and shows a loading toast that the
 * delegate dismisses on completion or error. Tapping the error panel calls loadWebView again. Side
 * padding follows the orientation at creation and on each configuration change, and onDestroy
 * dismisses the toast and destroys the web view.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.P_2;

import com.xd.intl.common.R_2;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;

/**
 * @Description: 内嵌webview的对话框
 */
public class WebViewDialogFragment extends XDFullscreenDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();


    /**
     * Argument keys written by newInstance and read back by initView and loadWebView, so writer
     * and readers must use the same constants.
     */
    protected static final String ARGUMENT_URL = "argument_url";
    protected static final String ARGUMENT_TITLE = "argument_title";

    // 30秒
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
     * Title taken from the arguments; when non-empty it wins over page titles reported through
     * onReceivedTitle.
     */
    private String argumentTitle;

    @Override
    protected void onDialogBackPressed() {
        // Hardware back first walks the web view's history; only when there is no earlier page, or
        // the web view was already cleared by onDestroy, does the base dialog handle it.
        if (containerWebView != null && containerWebView.canGoBack()) {
            containerWebView.goBack();
        } else {
            super.onDialogBackPressed();
        }
    }

    @Override
    public int getLayoutResId() {
        return R_2.layout.tds_common_webview_fullscreen;
    }

    @P_2
    @Override
    public View getTitleBarContainerView() {
        return this.titleBar;
    }

    @P_2
    @Override
    public View getContentContainerView() {
        return this.flContentContainer;
    }

    @Override
    public void initView(View view) {
        llRootContainer = view.findViewById(R_2.id.ll_root_container);
        titleBar = view.findViewById(R_2.id.title_bar);
        flContentContainer = view.findViewById(R_2.id.fl_content_container);


        webBackImageView = titleBar.findViewById(R_2.id.iv_back);
        webCloseImageView = titleBar.findViewById(R_2.id.iv_close);

        webTitleTextView = titleBar.findViewById(R_2.id.tv_title);

        netErrorView = view.findViewById(R_2.id.ll_error_view);
        netErrorTextView = view.findViewById(R_2.id.tv_error_tips);

        containerWebView = view.findViewById(R_2.id.containerWebView);


        // If the host activity is gone, setup stops here: the views are bound, but no listeners or
        // delegate are set and nothing loads.
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // An argument title is shown at once; if it is absent or empty, the title view keeps its
        // layout text until the page reports a title.
        BaseBundle baseBundle = getArguments();
        if (baseBundle != null) {
            argumentTitle = baseBundle.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(argumentTitle)) {
                webTitleTextView.setText(argumentTitle);
            }
        }

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same back-then-close rule as the hardware back key; dismissAllowingStateLoss
                // avoids the exception a plain dismiss throws after state has been saved.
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

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void showErrorView() {
                // An error hides the loading toast started in loadWebView and reveals the retry
                // panel.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(String title) {
                // Page titles are used only when no argument title was given; a null page title
                // clears the text.
                if (TextUtils.isEmpty(argumentTitle)) {
                    webTitleTextView.setText(title == null ? "" : title);
                }
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false leaves every navigation to the web view itself.
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }
        });

        // 圆角
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Radius is 8dp converted to pixels; together with setClipToOutline below, the web
                // content is clipped to this rounded rectangle.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.INSTANCE.dp2px(getActivity(), 8f));
            }
        });

        containerWebView.setClipToOutline(true);

        loadWebView();

        // Error text is looked up by resource name; the panel starts hidden and is shown again
        // only by the delegate's showErrorView.
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);

        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击重新加载页面
                loadWebView();
                // Retry reloads the same URL argument, which shows the loading toast again, and
                // hides the panel until the next error.
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adjusted at creation; in portrait the layout's own padding stays until
        // onConfigurationChanged applies the 5dp portrait padding.
        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptScreenLandscape();
            }
        }
    }

    /**
     * Does nothing when the activity is not alive, there are no arguments, or the URL argument is
     * missing or empty, so no loading toast appears in those cases; otherwise the toast is
     * requested with TIME_OUT, 30,000 ms.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        BaseBundle baseBundle = getArguments();
        if (baseBundle != null) {
            String url = baseBundle.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }

    /**
     * A null or empty title or URL is not stored, so readers get the "" default; with no URL the
     * dialog opens but loads nothing.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();
        webViewDialogFragment.setArguments(bundle);

        if (!TextUtils.isEmpty(title)) {
            bundle.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_URL, url);
        }
        return webViewDialogFragment;
    }

    @Override
    public void onDestroy() {
        // The toast is dismissed first so it does not outlive the dialog; the web view is
        // destroyed and the field cleared, which is why onDialogBackPressed checks it for null.
        TDSToastManager.instance().dismiss();
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the portrait padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }


    private void adaptScreenLandscape() {
        // 35dp on each side in landscape; the top and bottom padding are reset to 0.
        int sidePadding = UIUtils.INSTANCE.dp2px(35f);
        llRootContainer.setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void adaptScreenPortrait() {
        int sidePadding = UIUtils.INSTANCE.dp2px(5f);
        llRootContainer.setPadding(sidePadding, 0, sidePadding, 0);
    }
}
