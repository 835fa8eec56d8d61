/*
 * Saves a key and value sent by page script in the web_bridge_sp preferences store. Malformed data
 * is ignored, and no callback is sent.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SP
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class PutStorageWebFunction : IWebFunction {
    override fun getName(): String {
        return "put"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val key = jsonObject.optString("key")
            val value = jsonObject.optString("value")
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }

}
