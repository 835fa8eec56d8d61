/*
 * Returns the current user to the page by calling getCurrentUser on the XDAccount service obtained
 * from IscServiceManager. It fails when the SDK is not initialized, when that call returns null,
 * or when the lookup or call throws.
 */
package com.xd.sdk.web.function

import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

class GetUserInfoWebFunction: IWebFunction {
    override fun getName(): String {
        return "getUserInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        runCatching {
            // The cast to nullable XDGUser lets a null result reach the else branch, while a
            // result of another type throws and is reported through onFailure.
            val user = IscServiceManager.getService("XDAccount")
                .getMethod("getCurrentUser")
                .call() as XDGUser?
            if (user != null) {
                callbackFunction.callback(WebBridgeResponse.Success(user))
            }else {
                callbackFunction.callback(WebBridgeResponse.Failed(msg = "getUserInfo failed"))
            }
        }.onFailure {
            // The success and failure callbacks sit inside runCatching, so an exception thrown by
            // either of them is also caught here.
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "getUserInfo failed"))
        }
    }
}
