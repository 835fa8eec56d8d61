/*
 * Answers the web bridge call "getAccessToken" by reading the current access token from
 * GlobalUserStore and giving the callback one response: Success with the token, or Failed when no
 * token is stored.
 */
package com.xd.intl.account.webkit

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

internal class GetAccessTokenFunction : IWebFunction {

    override val name: String = "getAccessToken"

    /**
     * The incoming data is only logged and has no effect on the result.
     */
    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        val accessToken = GlobalUserStore.currentAccessToken

        val response = if (accessToken == null)
            WebBridgeResponse.Failed(message = "token is empty")
        else
            WebBridgeResponse.Success(accessToken)

        callbackFunction.callback(response)
    }
}
