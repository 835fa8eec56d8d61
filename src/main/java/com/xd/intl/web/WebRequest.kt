/*
 * Runs pages through the bridge web view, driven by WebParams. One method runs a JS handler on a
 * hidden view and destroys it after the reply, one shows the page in a dialog fragment, and one
 * warms a page with a preload-tagged view that lives a minute. Each does nothing when the URL is
 * empty, except openWebPage, which reports action 0 with null data.
 */
package com.xd.intl.web

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.web.bean.WebParams

object WebRequest {
    /**
     * load the page and call the given JS handler on it
     */
    fun evalJavascript(webParams: WebParams, callback: (String) -> Unit) {
        if (webParams.url.isEmpty()) {
            return
        }
        val webView = XDBridgeWebView(webParams.activity)
        webView.loadUrl(webParams.url)
        webView.callHandler(webParams.functionName, webParams.data) { result ->
            callback(result)
            // Destroy is posted to the main looper instead of running inside the handler reply, so
            // it runs on the main thread after the callback has returned.
            Handler(Looper.getMainLooper()).post { webView.destroy() }
        }
    }

    /**
     * start a web page to request page
     */
    fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
        if (webParams.url.isEmpty()) {
            callback?.onAction(0, null)
            return
        }
        val xdWebBridgeFragment = XDWebBridgeFragment.newInstance(webParams, callback)
        xdWebBridgeFragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    fun preloadWebPage(webParams: WebParams) {
        if (webParams.url.isEmpty()) {
            return
        }
        val webView = XDBridgeWebView(webParams.activity)
        // The tag goes on before loadUrl so that this request already carries the preload user
        // agent.
        webView.setPreloadTag()
        webView.loadUrl(webParams.url)
        // release the preloading view after one minute
        Handler(Looper.getMainLooper()).postDelayed({ webView.destroy() }, 60000)
    }
}
