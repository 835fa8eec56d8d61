/*
 * Lets page JavaScript send JSON messages to native code and forwards WebView navigation and error
 * callbacks to an optional delegate. configure installs a WebViewClient that injects a script
 * defining window._xd_jsbridge when a page starts and again when it finishes. It then registers
 * the native object that the script calls under "xd_android". A message whose name is the close
 * action goes to the subclass's handleUnifiedCloseAction, and every other parsed message is pushed
 * to jsDataSubject.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.base.ICommonJSInterface
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject

abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {
  /**
   * Subscribers get only messages emitted after they subscribe, and hide() keeps callers from
   * pushing items into the subject.
   */
  private val _jsDataSubject = PublishSubject.create<JSONObject>()
  val jsDataSubject: Observable<JSONObject> = _jsDataSubject.hide()

  override fun configure(
    webView: WebView,
    jsWebViewClientDelegate: JsWebViewClientDelegate?,
  ) {
    webView.webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
        }
        // When a delegate is present, its answer is returned as-is and the default handling is
        // skipped.
        jsWebViewClientDelegate?.let {
          return it.shouldOverrideUrlLoading(view, request)
        }
        return super.shouldOverrideUrlLoading(view, request)
      }

      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("shouldOverrideUrlLoading: url = $url")
        }
        jsWebViewClientDelegate?.let {
          return it.shouldOverrideUrlLoading(view, url)
        }
        return super.shouldOverrideUrlLoading(view, url)
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("onPageFinished: url = $url")
        }
        // Runs the same script again through a javascript: URL after load, redefining
        // window._xd_jsbridge on the finished document.
        view?.loadUrl(InjectJSCode)
        jsWebViewClientDelegate?.onPageFinished(view, url)
      }

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view?.apply {
          // The callback gets the script's result as a JSON string and only logs it.
          evaluateJavascript(InjectJSCode) { string ->
            XDLogger.i("onPageStarted: inject interface value: $string")
          }
        }
        jsWebViewClientDelegate?.onPageStarted(view, url, favicon)
      }

      override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
        }
        // The delegate call yields Unit, never null, so super runs only when no delegate is set.
        jsWebViewClientDelegate?.let {
          it.onReceivedError(view, errorCode, description, failingUrl)
        } ?: super.onReceivedError(view, errorCode, description, failingUrl)
      }

      override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
        }
        jsWebViewClientDelegate?.let {
          it.onReceivedHttpError(view, request, errorResponse)
        } ?: super.onReceivedHttpError(view, request, errorResponse)
      }

      override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("shouldInterceptRequest: url = $url")
        }
        // A null response from the delegate falls through to the default, so the delegate
        // intercepts only the URLs it chooses.
        jsWebViewClientDelegate?.let {
          val ret = it.shouldInterceptRequest(view, url)
          if (ret != null) {
            return ret
          }
        }
        return super.shouldInterceptRequest(view, url)
      }
    }
    webView.addJavascriptInterface(object : ICommonJSInterface {

      // WebView calls this on its own background thread, so jsDataSubject emits there and
      // handleUnifiedCloseAction runs there too.
      @JavascriptInterface
      override fun methodInvoke(jsonStr: String?) {
        if (EnvHelper.isLogDebuggable()) {
          XDLogger.d("methodInvoke: jsonStr = $jsonStr")
        }
        // A null string is ignored, and text that is not a JSON object throws, is caught below and
        // is only logged.
        jsonStr?.apply {
          try {
            val jsonObj = JSONObject(this)
            // For example, {"name":"action_close"} calls the close handler, while {"data":1} has
            // no name, reads as an empty string and is emitted.
            if (jsonObj.optString(WebJsBridgeConfigDelegate.ACTION_EXTRA_NAME) == WebJsBridgeConfigDelegate.ACTION_CLOSE) {
              handleUnifiedCloseAction()
            } else {
              _jsDataSubject.onNext(jsonObj)
            }
          } catch (e: Exception) {
            XDLogger.e("handle methodInvoke error: ${e.message}")
          }
        }
      }
    }, "xd_android")
  }

  /**
   * Subclasses decide what closing means, and it is called from the JavaScript interface thread.
   */
  abstract fun handleUnifiedCloseAction()

  companion object {
    // Defines window._xd_jsbridge, whose invoke forwards to the "xd_android" interface
    private const val InjectJSCode =
      """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (urlString) {
      try {
             window.xd_android.methodInvoke(urlString)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
  window._xd_jsbridge.env = {};
})(window);"""
  }
}
