/*
 * Handles the web bridge "bind" call by reading a login entry type from the JSON payload and
 * asking the "XDAccount" service, looked up by name through IscServiceManager, to run its
 * "bindByType" method for the web view's activity. The service's Boolean callback is turned into a
 * success or failed bridge response. Exceptions thrown while setting up or starting the call are
 * caught and sent to the page as a failure instead of escaping the handler.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdBindWebFunction : IWebFunction {
    override fun getName(): String = "bind"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            // error() throws an IllegalStateException, which runCatching catches, so a missing
            // activity ends in onFailure with the message "activity is null".
            val activity = webView.providerActivity() ?: error("activity is null")
            // Unparsable data makes the JSONObject constructor throw, which is also routed to
            // onFailure below.
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(
                JSONObject(data).optString("loginEntryType")
            )

            IscServiceManager.getService("XDAccount").getMethod("bindByType").run {
                call(
                    activity,
                    loginEntryType,
                    object : Callback<Boolean> {
                        override fun onCallback(result: Boolean?, err: XDGError?) {
                            callbackFunction.callback(
                                if (result == true) {
                                    WebBridgeResponse.Success(mapOf("success" to result))
                                } else {
                                    WebBridgeResponse.Failed(
                                        mapOf("success" to result),err?.message?:"bind failed" )
                                }
                            )
                        }
                    }
                )
            }
        }.onFailure {
            // Reports success false with the exception's message when any setup step above throws.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    mapOf("success" to false),
                    it.message ?: "bind failed"
                )
            )
        }
    }
}
