/*
 * Shows or hides the shared loading overlay when the page asks; nothing is sent back through the
 * callback, and invalid JSON is silently ignored.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import org.json.JSONObject

internal class LoadingWebFunction : IWebFunction {
    override val name: String = "loading"

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val show = jsonObject.optBoolean("show")
            // duration is in seconds and defaults to -1; only positive values set a timeout, for
            // example 3 becomes 3000, while 0 or an absent value uses the plain overlay.
            val duration = jsonObject.optInt("duration", -1)

            if (show) {
                if (duration > 0)
                    TDSToastManager.instance()
                        .showLoading(webView.providerActivity(), duration * 1000)
                else TDSToastManager.instance().showLoading(webView.providerActivity())
            } else {
                // A false or missing show flag hides the overlay.
                TDSToastManager.instance().dismiss()
            }
        }
    }
}
