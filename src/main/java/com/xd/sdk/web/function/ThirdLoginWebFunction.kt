/*
 * Handles the web bridge "auth" call: it parses the login entry type from the JSON payload and
 * invokes the "XDAccount" service's "loginByType" method for the web view's activity. The user or
 * error delivered to the service callback is forwarded to the page as a success or failed bridge
 * response. Exceptions thrown while preparing or starting the call are caught and turned into a
 * failed response with a null payload.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdLoginWebFunction : IWebFunction {
    override fun getName(): String = "auth"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            val activity = webView.providerActivity() ?: error("activity is null")
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(
                JSONObject(data).optString("loginEntryType")
            )
            IscServiceManager.getService("XDAccount").getMethod("loginByType").run {
                call(
                    activity,
                    loginEntryType,
                    object : Callback<XDGUser> {
                        override fun onCallback(result: XDGUser?, err: XDGError?) {
                            // Success depends only on the error being absent, not on the user
                            // being non-null, so a null result with no error is still sent as
                            // Success(null).
                            if (err == null) {
                                callbackFunction.callback(
                                    WebBridgeResponse.Success(result)
                                )
                            } else {
                                callbackFunction.callback(
                                    WebBridgeResponse.Failed(err, "auth by $loginEntryType failed")
                                )
                            }
                        }

                    }
                )
            }
        }.onFailure {
            // Covers a null activity, bad JSON or a failing service lookup, falling back to
            // "error" when the exception has no message.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    null,
                    it.message ?: "error"
                )
            )
        }
    }
}
