/*
 * A base class with no-op defaults for the page-loading callbacks that BridgeWebViewClient
 * forwards.
 */
package com.xd.sdk.web.kit

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView

/** Callbacks for [BridgeWebViewClient]; override only what you need. */
abstract class XDWebViewClientDelegate {
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
    open fun onPageFinished(view: WebView?, url: String?) {}
    /**
     * BridgeWebViewClient returns this value directly, so the default false lets WebView load each
     * URL itself.
     */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}
    /**
     * The default false reports the lost render process as unhandled, after which the platform
     * ends the app process.
     */
    open fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean = false
}
