/*
 * A web bridge handler that parses the page's JSON, picks the share platform from its type code
 * and builds the share parameters from the same JSON. It then starts XDGSharing.share. Once the
 * share starts, the share callback answers the page; failures before that are answered by
 * onFailure.
 */
package com.xd.sdk.sharing.webkit

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.XDGSharing
import com.xd.sdk.sharing.base.buildShareParam
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.util.ShareInternalUtility
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Bridge function "share": the page names the platform by its type code ("type") and gives the
 * content in the keys buildShareParam reads; the share's outcome is the answer.
 */
class ShareWebFunction : IWebFunction {
    override fun getName(): String = "share"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            val json = JSONObject(data)
            // Unlike isAppInstalled, an unknown or missing type is an error here. error throws
            // IllegalStateException, which onFailure turns into a Failed answer with code -1.
            val platform = ShareInternalUtility.getSharePlatformByType(json.optInt("type", -1))
                ?: error("unsupported share type: ${json.opt("type")}")
            // Each outcome maps to one response: success true, cancel true with a fixed message,
            // or the code and message reported by the share.
            XDGSharing.share(webView.providerActivity(), platform.buildShareParam(json), object : XDGShareCallback {
                override fun onSuccess() {
                    callbackFunction.callback(WebBridgeResponse.Success(mapOf("success" to true)))
                }

                override fun onCancel() {
                    callbackFunction.callback(WebBridgeResponse.Failed(mapOf("cancel" to true), "share cancelled"))
                }

                override fun onFailed(code: Int, message: String) {
                    callbackFunction.callback(WebBridgeResponse.Failed(mapOf("code" to code), message))
                }
            })
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(mapOf("code" to -1), it.message ?: "share failed"))
        }
    }
}
