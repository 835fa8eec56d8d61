/*
 * Base class for the hooks BridgeWebChromeClient forwards to. Every hook does nothing by default,
 * and the file-chooser hook returns false, so the chrome client falls back to its base behavior.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

abstract class XDWebChromeClientDelegate {
    open fun onProgressChanged(view: WebView?, newProgress: Int) {}
    open fun onReceivedTitle(view: WebView?, title: String?) {}
    open fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        return false
    }
}
