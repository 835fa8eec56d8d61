/*
 * Extends WebView with fixed settings applied at construction, plus chrome and view clients that
 * forward chosen events to two optional delegates. The constructor runs init first and then
 * installs both clients once; callers attach a TDSWebChromeClientDelegate for file choosing and a
 * TDSWebViewClientDelegate for navigation, titles, load completion and errors through the setters.
 * Every forward checks its delegate for null, so the view works with neither set. destroy detaches
 * the view, clears its state and unhooks both clients before the platform teardown.
 */
package com.xd.intl.common.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.W_2;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TDSWebView extends WebView {

    private static final String TAG = "TDSWebView";

    private String APP_CACHE_DIR;

    public TDSWebView(Context context) {
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Load completion is signalled when progress reaches 100 here, not from
                // onPageFinished.
                if (newProgress == 100) {
                    if (webViewClientDelegate != null)
                        webViewClientDelegate.onPageLoadingCompleted();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!getUrl().contains(title) && webViewClientDelegate != null) {
                    webViewClientDelegate.onReceivedTitle(title);
                }
            }

            // Android>=5.0
            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The delegate's return value is passed back unchanged; without a delegate the
                // default WebChromeClient behaviour applies, which shows no chooser.
                if (webChromeClientDelegate != null) {
                    return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // Android>=4.1
            @TargetApi(16)
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (webChromeClientDelegate != null) {
                    webChromeClientDelegate.openFileChooser(uploadMsg, acceptType, capture);
                }
            }
        });
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @W_2(api = 21)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with about:blank and ask for the error
                // view; failed images or scripts leave the page as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    if (webViewClientDelegate != null)
                        webViewClientDelegate.showErrorView();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // URLs are logged only when EnvHelper.isLogDebuggable() holds, and the delegate
                // sees each history entry before the default handling.
                if (EnvHelper.isLogDebuggable())
                    XDLogger.i(TAG + ".doUpdateVisitedHistory, url: " + url);
                if (webViewClientDelegate != null)
                    webViewClientDelegate.doUpdateVisitedHistory(url, isReload);
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A delegate returning true stops WebView from loading the URL itself, and false
                // lets it load; only this String-URL overload is forwarded.
                if (webViewClientDelegate != null) {
                    return webViewClientDelegate.shouldOverrideUrlLoading(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        APP_CACHE_DIR = getContext().getFilesDir().getAbsolutePath() + "/XDForumWebCache";
        WebSettings webSetting = getSettings();
        webSetting.setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are accepted for this view only, through the per-WebView
        // CookieManager flag.
        cookieManager.setAcceptThirdPartyCookies(this, true);

        // Compatibility mode lets some insecure content, such as images, load on HTTPS pages while
        // still blocking the riskiest kinds.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Disable universal file access through reflection as well, if the settings class exposes it
        Class<?> superclass = webSetting.getClass();
        Method method;
        // The method is looked up by name on the runtime settings class; if it is absent the error
        // is logged and the step is skipped, and a failed invocation is only logged as a warning.
        try {
            method = superclass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
        } catch (NoSuchMethodException e) {
            XDLogger.e(TAG + ":" + e.getMessage());
            method = null;
        }
        if (method != null) {
            try {
                method.invoke(webSetting, Boolean.FALSE);
            } catch (IllegalAccessException | InvocationTargetException e) {
                XDLogger.w(TAG + ":" + e.getMessage());
            }
        }
        // Plain file access stays on, while both file-URL cross-origin permissions are also set to
        // false through the direct setters.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Text zoom is pinned at 100 percent instead of any default zoom.
        webSetting.setTextZoom(100);
        String oldUa = webSetting.getUserAgentString();
        // The two tokens are appended only when WebView reports a user agent; the string literals
        // leave two spaces between them, e.g. "... Safari/537.36 TapSDK 3.x  XD-Intl.SDK 6.x".
        if (oldUa != null)
            webSetting.setUserAgentString(oldUa + " TapSDK 3.x " + " XD-Intl.SDK 6.x");
    }

    @Override
    public void destroy() {
        // The blank page halts the current page's scripts and media, and the view is removed from
        // its parent before any clearing, since a WebView should not be destroyed while still
        // attached.
        loadUrl("about:blank");
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearMatches();
        clearHistory();
        // Passing true also deletes the disk cache, not only the memory cache.
        clearCache(true);
        clearDisappearingChildren();
        clearAnimation();
        removeAllViewsInLayout();
        removeAllViews();
        // Nulling both clients means late callbacks no longer reach the delegates; the delegate
        // fields themselves stay set.
        setWebViewClient(null);
        setWebChromeClient(null);
        super.destroy();
    }

    /**
     * Package-private and null until set; a later call replaces the delegate, and passing null
     * turns forwarding back off.
     */
    TDSWebChromeClientDelegate webChromeClientDelegate;
    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate delegate) {
        this.webChromeClientDelegate = delegate;
    }

    TDSWebViewClientDelegate webViewClientDelegate;
    public void setWebViewClientDelegate(TDSWebViewClientDelegate delegate) {
        this.webViewClientDelegate = delegate;
    }

    /**
     * An implementation that returns true from onShowFileChooser owns filePathCallback and must
     * answer it once, with null on cancel.
     */
    public interface TDSWebChromeClientDelegate {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    /**
     * Each method is driven by one client callback above: URL override, main-frame error, progress
     * reaching 100, filtered title and history update.
     */
    public interface TDSWebViewClientDelegate {
        boolean shouldOverrideUrlLoading(String url);
        void showErrorView();
        void onPageLoadingCompleted();
        void onReceivedTitle(String title);
        void doUpdateVisitedHistory(String url, boolean isReload);
    }

}
