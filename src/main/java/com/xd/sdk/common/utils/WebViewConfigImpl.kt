/*
 * Connects a WebView to native code for a subclass. configure installs a WebViewClient and
 * registers a JS interface under the name xd_android. On each page start and finish, the client
 * injects window._xd_jsbridge, whose invoke forwards a string to xd_android.methodInvoke. That
 * method parses the string as JSON. A message whose name is action_close calls
 * handleUnifiedCloseAction; every other parsed message is pushed to jsDataSubject. The client
 * forwards page events to the optional delegate. For errors and URL overrides, the delegate
 * replaces the default WebViewClient behaviour, and the default is used only when no delegate is
 * given.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.sdk.common.base.ICommonJSInterface
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import org.json.JSONObject

/**
 * 使用WebView时的代理类
 */
abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {

    /**
     * PublishSubject holds no history, so subscribers receive only messages that arrive after they
     * subscribe.
     */
    private val _jsDataSubject = PublishSubject.create<JSONObject>()

    /**
     * JS数据订阅
     */
    val jsDataSubject: Observable<JSONObject>

    init {
        // hide() exposes only the Observable side, so outside code can read messages but cannot
        // push into the subject.
        jsDataSubject = _jsDataSubject.hide()
    }


    /**
     * Called from methodInvoke when the page sends an action_close message; subclasses decide how
     * the page is closed.
     */
    abstract fun handleUnifiedCloseAction()

    /**
     * 配置 WebView
     */
    override fun configure(webView: WebView, delegate: JsWebViewClientDelegate?) {
        // 设置 WebViewClient
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onPageFinished: url = $url")
                }
                // Runs the same bridge script as onPageStarted again after the page loads,
                // replacing any window._xd_jsbridge already present with a fresh object and an
                // empty env.
                view?.loadUrl(
                    "javascript:;(function (window) {\n" +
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
                            "})(window);"
                )
                // The delegate is notified only after the bridge script has been sent, so its own
                // page-finished work can expect the injection to have been requested.
                delegate?.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Defines window._xd_jsbridge.invoke so page scripts call the bridge through one
                // wrapper; errors from the native call are caught in JS and logged to the console.
                val injectString = "javascript:;(function (window) {\n" +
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
                        "})(window);"
                // The callback receives the script's result as a string and only logs it; a
                // failure inside the script does not stop page loading.
                view?.evaluateJavascript(
                    injectString
                ) {
                    XDLogger.i("onPageStarted: inject interface value: $it")
                }
                delegate?.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
                }
                // When a delegate exists, the default WebViewClient handling is skipped entirely,
                // so the delegate is responsible for it.
                if (delegate != null) {
                    delegate.onReceivedError(view, errorCode, description, failingUrl)
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                }
                if (delegate != null) {
                    delegate.onReceivedHttpError(view, request, errorResponse)
                } else {
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldInterceptRequest: url = $url")
                }
                // A null result from the delegate, or no delegate at all, falls back to the
                // default WebViewClient, letting WebView load the resource normally.
                return (delegate?.shouldInterceptRequest(view, url)) ?: run {
                    super.shouldInterceptRequest(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: url = $url")
                }
                // Uses the delegate's decision when the call yields a value; when there is no
                // delegate, the default WebViewClient decides whether WebView loads the URL.
                return delegate?.shouldOverrideUrlLoading(view, url)
                    ?: super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                }
                return delegate?.shouldOverrideUrlLoading(view, request)
                    ?: super.shouldOverrideUrlLoading(view, request)
            }
        }

        // 设置 JS 接口
        webView.addJavascriptInterface(object : ICommonJSInterface {
            // WebView calls methods marked @JavascriptInterface on its own background thread, so
            // handleUnifiedCloseAction and the subject emission run off the main thread.
            @JavascriptInterface
            override fun methodInvoke(jsonStr: String?) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                }
                if (jsonStr == null) {
                    return
                }
                try {
                    val jsonObject = JSONObject(jsonStr)
                    // optString returns an empty string when name is missing, so such messages
                    // fall through to the else branch and are still published.
                    val name = jsonObject.optString(WebJsBridgeConfigDelegate.ACTION_EXTRA_NAME)
                    when (name) {
                        WebJsBridgeConfigDelegate.ACTION_CLOSE -> {
                            handleUnifiedCloseAction()
                        }
                        else -> {
                            // Emits the whole JSON object, so subscribers read name and data
                            // themselves using the keys defined in WebJsBridgeConfigDelegate.
                            _jsDataSubject.onNext(jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    // Text that is not valid JSON throws JSONException here. It is logged and
                    // dropped, and subscribers never receive it.
                    XDLogger.e("handle methodInvoke error: ${e.message}")
                }
            }
        }, "xd_android")
    }
}
