/*
 * Forwards a page request to WebRequest.evalJavascript. It builds WebParams from the hosting
 * activity and the request's functionName, url and data fields. Whatever that call hands back is
 * returned to the page wrapped as a success.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

class EvaluateJavascriptFunction : IWebFunction {
    companion object {
        const val TAG = "evaluateJavascript"
    }


    override fun getName(): String {
        return TAG
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // Without an activity nothing is evaluated and no callback is sent.
            webView.providerActivity()?.let { activity->
                val params = WebParams.newBuilder()
                    .activity(activity)
                    .functionName(it.optString("functionName"))
                    .url(it.optString("url"))
                    .data(it.opt("data"))
                    .build()
                WebRequest.evalJavascript(params) {
                    callbackFunction.callback(WebBridgeResponse.Success(it))
                }
            }

        }.onFailure {
            // Only reached when the request is not valid JSON.
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error"))
        }
    }
}
