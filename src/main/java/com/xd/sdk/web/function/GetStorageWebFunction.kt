/*
 * Reads a string for the page from the web_bridge_sp shared preferences. The request's key field
 * selects the entry, and its defaultValue field is returned when that key is absent. The result
 * goes back under "value".
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SP
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class GetStorageWebFunction : IWebFunction {
    override fun getName(): String {
        return "get"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            val key = json.optString("key")
            // Missing key or defaultValue fields become empty strings through optString.
            val defaultValue = json.optString("defaultValue")

            val value: String? = SP.getSP("web_bridge_sp").getString(key, defaultValue)
            callbackFunction.callback(
                WebBridgeResponse.Success(
                    data = mapOf(
                        "value" to value
                    )
                )
            )
        }.onFailure {
            // Only a request that is not valid JSON is reported as a failure.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    msg = it.message ?: "error"
                )
            )
        }
    }
}
