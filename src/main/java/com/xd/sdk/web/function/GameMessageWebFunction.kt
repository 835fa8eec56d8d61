/*
 * Relays a gameMessage from the page to the host. The parsed JSON goes to the WebView container
 * when one exists. Otherwise it is turned into a map and passed to the web action callback with
 * action code 1. No bridge callback is ever sent, and input that is not valid JSON is dropped
 * silently.
 */
package com.xd.sdk.web.function

import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class GameMessageWebFunction : IWebFunction {
    companion object {
        const val TAG = "gameMessage"
    }

    override fun getName(): String {
        return TAG
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val container = webView.providerWebViewContainer()
            if (null != container) {
                container.providerJsBridgeData(TAG, it)
            } else {
                // Round-trips through the JSON string so Gson yields a mutable map.
                webView.getWebActionCallback()?.onAction(1, GsonUtils.gson.fromJson<MutableMap<String, Any>>(it.toString(), object : TypeToken<MutableMap<String, Any>?>() {}.type))
            }
        }
    }
}
