/*
 * Answers the web bridge call named getAccessToken by reading the current access token from the
 * global user store and returning it through the callback, or a failure when no token is set.
 */
package com.xd.sdk.account.webkit

import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

/**
 * 获取Access Token
 */
class GetAccessTokenFunction: IWebFunction {

    override fun getName(): String = "getAccessToken"

    override fun handler(webView: IBridgeWebView, data: String,callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken()
        // Only null counts as missing; any non-null token is returned as Success.
        if (accessToken == null) {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = "token is empty"))
        } else {
            callbackFunction.callback(WebBridgeResponse.Success(accessToken))
        }
    }
}
