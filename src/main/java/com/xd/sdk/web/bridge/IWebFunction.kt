/*
 * A named native handler that the page invokes by name through the bridge.
 */
package com.xd.sdk.web.bridge

interface IWebFunction {

    fun getName(): String

    fun handler(bridge: IBridgeWebView, msg: String, callback: CallbackFunction)
}
