/*
 * A web bridge handler that maps the page's type code to a share platform through
 * ShareInternalUtility. It asks XDGSharing whether that platform's app is installed and answers
 * with an installed flag.
 */
package com.xd.sdk.sharing.webkit

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Bridge function "isAppInstalled": whether the app of the platform named by its type code
 * ("type") is installed; an unknown type answers false.
 */
class IsAppInstalledWebFunction : IWebFunction {
    override fun getName(): String = "isAppInstalled"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            // optInt gives -1 when type is missing or not a number. A code with no platform
            // answers installed false instead of failing.
            val platform = ShareInternalUtility.getSharePlatformByType(JSONObject(data).optInt("type", -1))
            val installed = platform != null && XDGSharing.isAppInstalled(webView.providerActivity(), platform)
            callbackFunction.callback(WebBridgeResponse.Success(mapOf("installed" to installed)))
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(mapOf("installed" to false), it.message ?: "isAppInstalled failed"))
        }
    }
}
