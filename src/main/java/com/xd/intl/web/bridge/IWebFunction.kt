/*
 * A named native handler that a script request selects by its name.
 */
package com.xd.intl.web.bridge

interface IWebFunction {

    val name: String
    fun handler(iWebView: IBridgeWebView, data: String, callbackFunction: CallbackFunction)
}
