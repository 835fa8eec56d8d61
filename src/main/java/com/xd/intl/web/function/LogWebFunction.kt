/*
 * Writes a page-supplied message into the SDK log at a level the page names, without a callback
 * and ignoring invalid JSON.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

internal class LogWebFunction : IWebFunction {
    override val name: String = "log"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val logLevel = jsonObject.optString("logLevel")
            val text = jsonObject.optString("text")

            // Only the exact strings DEBUG and WARN are matched, so lowercase, missing or other
            // values all log as errors.
            if (logLevel == "DEBUG") XDLogger.d(text)
            else if (logLevel == "WARN") XDLogger.w(text)
            else XDLogger.e(text)
        }
    }
}
