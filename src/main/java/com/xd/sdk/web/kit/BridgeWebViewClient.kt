/*
 * Forwards WebView page-loading events to a delegate, logs them in debuggable builds, and notifies
 * the bridge controller each time a page finishes. For page start, finish and error, the platform
 * default runs before the delegate. For URL overriding and render-process loss, the delegate
 * decides the result. The delegate is optional and can be set at any time, so each callback checks
 * it for null.
 */
package com.xd.sdk.web.kit

import android.graphics.Bitmap
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.bridge.WebBridgeController

/** Dispatches WebViewClient callbacks to an optional [XDWebViewClientDelegate]. */
class BridgeWebViewClient(
    private val controller: WebBridgeController
) : WebViewClient() {
    private var delegate: XDWebViewClientDelegate? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("shouldOverrideUrlLoading: $url")
        }
        // Because the delegate returns a non-null Boolean, its answer wins whenever a delegate is
        // set, even when it is false. The default is consulted only when no delegate exists.
        return delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // RenderProcessGoneDetail.didCrash is only queried on API 26 and above. Below that, the
        // message omits it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XDLogger.e("BridgeWebViewClient onRenderProcessGone: didCrash=${detail?.didCrash()}")
        } else {
            XDLogger.e("BridgeWebViewClient onRenderProcessGone")
        }
        // Without a delegate this returns false, which tells WebView the loss was not handled, and
        // the platform then ends the app process.
        return delegate?.onRenderProcessGone(view, detail) ?: false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageStarted: $url")
        }
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageFinished: $url")
        }
        // The controller is notified before the delegate, so stickyWebEventHandler runs on every
        // finished load even when no delegate is set.
        controller.stickyWebEventHandler()
        delegate?.onPageFinished(view, url)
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
