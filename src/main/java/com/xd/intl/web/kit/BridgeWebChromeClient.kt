/*
 * Forwards WebView chrome events (load progress, page title and file-chooser requests) to an
 * optional XDWebChromeClientDelegate. Each event is also logged when EnvHelper reports log
 * debugging. The delegate is set through setDelegate and may be null; until then, each event
 * reaches only the WebChromeClient base behavior.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger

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
        
        // The delegate gets the first say: if it returns true, it has taken over filePathCallback
        // and the base call is skipped. False, or no delegate, falls through to WebChromeClient,
        // which does not open a chooser.
        delegate?.let {
            if (it.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
    
    /**
     * Replaces any earlier delegate; nothing here clears it back to null.
     */
    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }
}
