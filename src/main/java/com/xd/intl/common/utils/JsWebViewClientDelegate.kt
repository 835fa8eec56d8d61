/*
 * Open base class for WebView client callbacks. By default it does nothing, intercepts no request
 * and lets every load go ahead, so subclasses override only the hooks they need.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * [WebViewClient]的代理类
 */
open class JsWebViewClientDelegate {

    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    open fun onPageFinished(view: WebView?, url: String?) {

    }

    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return null
    }

    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // This overload forwards the URL string, so overriding the string overload covers both; a
        // null request passes a null URL.
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    open fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
    }

    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }
}
