/*
 * Supplies no-op defaults for WebView client callbacks, so subclasses override only the hooks they
 * need; by default no URL is overridden and no request is intercepted.
 */
package com.xd.sdk.common.utils

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

open class JsWebViewClientDelegate {

    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The request form forwards its URL string, so overriding the string form covers both; a
        // null request passes null.
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
    open fun onPageFinished(view: WebView?, url: String?) {}

    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

    open fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?){}
    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return null
    }
}
