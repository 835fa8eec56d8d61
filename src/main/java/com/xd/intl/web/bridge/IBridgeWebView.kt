/*
 * Describes the web view the bridge drives: access to its activity and controller, handler
 * registration, calling scripts by handler name, loading and evaluating script, and exposing
 * native objects to pages.
 */
package com.xd.intl.web.bridge

import android.app.Activity

interface IBridgeWebView {

    fun providerActivity(): Activity?
    fun attachActivity(activity: Activity)
    fun providerWebViewController(): IWebViewController?
    fun setWebViewController(webViewController: IWebViewController?)
    fun registerHandler(handler: IWebFunction)
    fun callHandler(handlerName: String, data: Any?, cb: ((String?) -> Unit)?)
    fun loadUrl(url: String)
    fun evaluate(script: String, callback: Any?)
    fun getUrl(): String?
    fun addJavascript(javascriptInterface: Any, interfaceName: String)
}
