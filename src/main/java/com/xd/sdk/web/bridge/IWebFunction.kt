package com.xd.sdk.web.bridge

interface IWebFunction {

    val name: String

    fun handler(bridge: IBridgeWebView, msg: String, callback: CallbackFunction)
}
