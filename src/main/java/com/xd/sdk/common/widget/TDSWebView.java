/*
 * A WebView subclass that applies fixed settings on construction and routes its client callbacks
 * to two optional delegate interfaces. Both constructors end in the two-argument one, which runs
 * init to configure storage, cookies, file access, JavaScript and the user agent. It then installs
 * a WebChromeClient and a WebViewClient that forward progress, titles, file choosers, history
 * updates, URL overrides and main-frame errors to the delegates when they are set. The clients
 * read the delegate fields on each callback, so delegates can be set or replaced at any time.
 * destroy tears the view down before handing off to WebView.destroy.
 */
package com.xd.sdk.common.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TDSWebView extends WebView {
    private static final String TAG = "TDSWebView";

    private String APP_CACHE_DIR;

    TDSWebChromeClientDelegate webChromeClientDelegate;
    TDSWebViewClientDelegate webViewClientDelegate;

    public TDSWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        APP_CACHE_DIR = getContext().getFilesDir().getAbsolutePath() + "/XDForumWebCache";

        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per WebView instance, so this view itself is passed.
        cookieManager.setAcceptThirdPartyCookies(this, true);
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Looked up reflectively so that a settings class without this method is logged rather
        // than throwing.
        Method mtd = null;
        Class clazz = settings.getClass();
        try {
            mtd = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
        } catch (NoSuchMethodException e) {
            XDLogger.e(TAG + ":" + e.getMessage());
        }

        if (mtd != null) {
            try {
                mtd.invoke(settings, false);
            } catch (IllegalAccessException | InvocationTargetException e) {
                XDLogger.w(TAG + ":" + e.getMessage());
            }
        }
        // Pages may load file URLs, but file pages may not read other files or content from other
        // origins.
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setTextZoom(100);

        // Appends SDK markers to the platform user agent so served pages can identify this client;
        // skipped when the platform returns null.
        String defaultUA = settings.getUserAgentString();
        if (defaultUA != null) {
            defaultUA = defaultUA + " TapSDK 3.x  XD-Intl.SDK 6.x";
            settings.setUserAgentString(defaultUA);
        }
    }

    @Override
    public void destroy() {
        // Blanks the page and detaches the view from its parent before stopping and clearing. Both
        // clients are dropped so no callback reaches the delegates after teardown, and
        // super.destroy comes last because the WebView cannot be used afterward.
        loadUrl("about:blank");
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }

        this.stopLoading();

        getSettings().setJavaScriptEnabled(false);

        this.clearMatches();
        clearHistory();
        this.clearCache(true);
        this.clearDisappearingChildren();
        this.clearAnimation();

        this.removeAllViewsInLayout();
        this.removeAllViews();

        this.setWebViewClient(null);
        this.setWebChromeClient(null);

        super.destroy();
    }

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Only a progress of exactly 100 signals completion; intermediate values are
                // ignored.
                if (newProgress == 100) {
                    if (null != webViewClientDelegate) {
                        webViewClientDelegate.onPageLoadingCompleted();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title found inside the current URL is not forwarded, so a title that only
                // echoes the address never reaches the delegate.
                if (!getUrl().contains(title)) {
                    if (null != webViewClientDelegate) {
                        webViewClientDelegate.onReceivedTitle(title);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> processValueCallback, FileChooserParams fileChooserParams) {
                // Without a chrome delegate, the default file chooser handling applies.
                if (null != webChromeClientDelegate) {
                    return webChromeClientDelegate.onShowFileChooser(webView, processValueCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, processValueCallback, fileChooserParams);
            }

            // Has no @Override because WebChromeClient declares no such method; with no delegate
            // the request is ignored.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (null != webChromeClientDelegate) {
                    webChromeClientDelegate.openFileChooser(uploadMsg, acceptType, capture);
                }
            }
        });
        setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.i("TDSWebView.doUpdateVisitedHistory, url: " + url);
                }
                if (null != webViewClientDelegate) {
                    webViewClientDelegate.doUpdateVisitedHistory(url, isReload);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }


            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            // The delegate's return value goes straight back to WebView, where true means the
            // delegate handled the URL and WebView will not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (null != webViewClientDelegate) {
                    return webViewClientDelegate.shouldOverrideUrlLoading(url);
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            // Errors for images, scripts and other subresources leave the page in place; only a
            // failed main document triggers the blank page and the delegate's error view.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");// 避免出现默认的错误界面
                    if (null != webViewClientDelegate) {
                        webViewClientDelegate.showErrorView();
                    }
                }
            }
        });
    }


    /**
     * Receives file chooser requests from both the overriding entry point and the older
     * non-override one.
     */
    public interface TDSWebChromeClientDelegate {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> processValueCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    /**
     * Receives history, progress, title, URL override and error events from both clients installed
     * in the constructor.
     */
    public interface TDSWebViewClientDelegate {
        void doUpdateVisitedHistory(String url, boolean isReload);

        void onPageLoadingCompleted();

        void onReceivedTitle(String receivedTitle);

        boolean shouldOverrideUrlLoading(String url);

        void showErrorView();
    }
}
