/*
 * Saves a key and value sent by the page into a named preference store, with no callback and
 * nothing done for invalid JSON.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

internal class PutStorageWebFunction : IWebFunction {
    override val name: String = "put"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")

        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val key = jsonObject.optString("key")
            val value = jsonObject.optString("value")
            // A missing key or value is stored as an empty string, and writing to an existing key
            // overwrites it.
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }
}
