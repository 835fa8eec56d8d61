/*
 * A base class with no-op defaults for the chrome callbacks that BridgeWebChromeClient forwards.
 */
package com.xd.sdk.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Callbacks for [BridgeWebChromeClient]; override only what you need. */
abstract class XDWebChromeClientDelegate {
    open fun onProgressChanged(view: WebView?, newProgress: Int) {}
    open fun onReceivedTitle(view: WebView?, title: String?) {}
    /**
     * Return true only after arranging to invoke filePathCallback. The default false makes
     * BridgeWebChromeClient fall back to the platform handling.
     */
    open fun onShowFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean = false
}
