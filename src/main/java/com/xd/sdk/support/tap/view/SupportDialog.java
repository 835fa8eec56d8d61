/*
 * A full-screen dialog whose WebView shows the customer-service page, with a loading image, a
 * close button and a retry panel. onCreateView wires the views and starts the load. The
 * WebViewClient swaps the loading image for the retry panel when the load fails, and retry swaps
 * them back and reloads. onStart sizes the window and fires any pending callback, and
 * onDestroyView destroys the WebView.
 */
package com.xd.sdk.support.tap.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.sdk.support.SupportResources;

/**
 * 客服网页弹窗：在 WebView 中打开参数 "url" 的客服页面
 **/
public class SupportDialog extends DialogFragment {

    /**
     * Told once, when the dialog is on screen.
     */
    public interface AfterResultCallBack {
        void onBack();
    }

    private AfterResultCallBack afterResultCallBack;
    private WebView webView;
    private View loadingView;
    private View networkContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SupportResources.layout.dialog_support, container, false);
        webView = view.findViewById(SupportResources.id.webview_support);
        loadingView = view.findViewById(SupportResources.id.iv_support_show_loading);
        networkContainer = view.findViewById(SupportResources.id.rl_support_network_container);
        // Allowing state loss lets the close button work even after the host's state has been
        // saved.
        view.findViewById(SupportResources.id.ib_support_loading_close).setOnClickListener(v -> dismissAllowingStateLoss());
        // 重试：隐藏错误页并重新加载
        view.findViewById(SupportResources.id.bt_support_network_retry).setOnClickListener(v -> {
            networkContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            webView.reload();
        });
        // The page's own scripts and DOM storage only run with these two settings on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs after a failed load, which only hides the loading image and
                // leaves the retry panel showing.
                loadingView.setVisibility(View.GONE);
            }

            // 只有主页面加载失败时调用
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingView.setVisibility(View.GONE);
                networkContainer.setVisibility(View.VISIBLE);
            }
        });
        // Needs arguments holding "url": with no arguments set, getArguments() is null and this
        // throws.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here and not in onCreateView, because the dialog's window exists by
        // onStart.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (afterResultCallBack != null) {
            // The field is cleared before the call, so a later onStart, such as after the app
            // comes back to the foreground, does not call it again.
            AfterResultCallBack callBack = afterResultCallBack;
            afterResultCallBack = null;
            callBack.onBack();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super so it stops loading while its view is torn down.
        webView.destroy();
        super.onDestroyView();
    }

    public boolean isShowing() {
        // False before the dialog is created and after it is dismissed.
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Only takes effect if set before onStart runs; a callback set later waits for the next
     * onStart.
     */
    public void setAfterResultCallBack(AfterResultCallBack afterResultCallBack) {
        this.afterResultCallBack = afterResultCallBack;
    }
}
