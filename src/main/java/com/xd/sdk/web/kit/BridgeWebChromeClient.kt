/*
 * Forwards WebView chrome events (load progress, page title and file chooser requests) to a
 * delegate that is set after construction, and logs each event in debuggable builds. For progress
 * and title, the platform default runs first and then the delegate is notified. For the file
 * chooser, the delegate is asked first, and the default runs only when the delegate does not claim
 * the request. With no delegate set, each callback behaves like a plain WebChromeClient plus
 * logging.
 */
package com.xd.sdk.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper

/** Dispatches WebChromeClient callbacks to an optional [XDWebChromeClientDelegate]. */
class BridgeWebChromeClient : WebChromeClient() {
    private var delegate: XDWebChromeClientDelegate? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onProgressChanged: $newProgress")
        }
        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedTitle: $title")
        }
        delegate?.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onShowFileChooser")
        }
        // A delegate that returns true takes on the platform duty to invoke filePathCallback.
        // Comparing with true treats a missing delegate the same as a false answer.
        if (delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) == true) {
            return true
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    /**
     * Replaces any earlier delegate. Nothing here clears it back to null.
     */
    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }
}
