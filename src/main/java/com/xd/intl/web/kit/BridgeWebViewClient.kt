/*
 * Relays WebView navigation events to an optional XDWebViewClientDelegate, logging each one when
 * EnvHelper reports log debugging. Page completion also calls the injected WebBridgeController's
 * stickyWebEventHandler, so the controller is reached for every finished page whether or not a
 * delegate is set. Page start, page finish and errors call the WebViewClient base first. For URL
 * overriding, the delegate's answer replaces the base one instead.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.WebBridgeController

class BridgeWebViewClient(private val controller: WebBridgeController) : WebViewClient() {
    private var delegate: XDWebViewClientDelegate? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("shouldOverrideUrlLoading: $url")
        }
        // With a delegate set, its Boolean is returned as is, so a delegate returning false lets
        // the WebView load the URL itself. Only when no delegate is set does the base decide.
        return delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageFinished: $url")
        }
        // Runs before the delegate's onPageFinished, so delegate code always runs after the
        // controller call has returned.
        controller.stickyWebEventHandler()
        delegate?.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageStarted: $url")
        }
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedError: $errorCode, $description, $failingUrl")
        }
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }
    
    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }
}
