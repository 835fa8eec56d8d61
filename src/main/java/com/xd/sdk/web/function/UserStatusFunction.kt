/*
 * Relays a user status change from the page to the "XDAccount" service's "onUserStatusChanged"
 * method, passing the integer status and message from the JSON payload. Failures of the service
 * call are logged, unparsable payloads are ignored, and nothing is sent back through the callback.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class UserStatusFunction : IWebFunction {
    companion object {
        const val TAG = "registerUserStatusListener"
    }

    override fun getName(): String = TAG

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            val userStatus = json.optInt("userStatus")
            val message = json.optString("message")
            runCatching {
                IscServiceManager.getService("XDAccount").getMethod("onUserStatusChanged").run {
                    call(userStatus, message)
                }
            }.onFailure { e ->
                XDLogger.e("Failed to notify user status change: ${e.message}")
            }
        }
    }
}
