/*
 * Writes text sent by page script to XDLogger at a level chosen by the logLevel field. Malformed
 * data is ignored, and no callback is sent.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class LogWebFunction : IWebFunction {
    override fun getName(): String = "log"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val logLevel = jsonObject.optString("logLevel")
            val text = jsonObject.optString("text")
            // The match is case-sensitive. Only an exact DEBUG or WARN selects those levels. Any
            // other value, including "debug" or a missing field, logs as an error.
            when (logLevel) {
                "DEBUG" -> XDLogger.d(text)
                "WARN" -> XDLogger.w(text)
                else -> XDLogger.e(text)
            }
        }
    }
}
