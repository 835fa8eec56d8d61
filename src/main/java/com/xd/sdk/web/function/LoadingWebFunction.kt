/*
 * Shows or hides the SDK loading indicator at page script's request. Malformed data is ignored,
 * and no callback response is ever sent.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import org.json.JSONObject

internal class LoadingWebFunction : IWebFunction {
    override fun getName(): String = "loading"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val show = jsonObject.optBoolean("show")
            // duration is in seconds and defaults to -1. A value above zero is passed on as
            // milliseconds, so 3 becomes 3000. Zero or less uses the default showLoading, which
            // takes no duration.
            val duration = jsonObject.optInt("duration", -1)
            if (show) {
                if (duration > 0) {
                    LoadingManager.showLoading(webView.providerActivity(), duration * 1000L)
                } else {
                    webView.providerActivity().showLoading()
                }
            } else {
                LoadingManager.dismissLoading()
            }
        }
    }
}
