/*
 * Forwards a web page's interceptor call to the engine, passing the raw JSON payload unchanged and
 * relaying the engine's reply back to the page unless the call names a callback function.
 */
package com.xd.sdk.common.web.function

import com.xd.sdk.enginebridge.BridgeExtension
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 将 interceptor 调用转发给引擎
 */
internal class InterceptorWebFunction : IWebFunction {

    override fun getName(): String {
        return "interceptor"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        // If data is not valid JSON or has no string functionName, runCatching swallows the error,
        // and neither the engine nor the page callback is called.
        runCatching {
            JSONObject(data).getString("functionName")
        }.onSuccess {
            BridgeExtension.callEngineFunction(
                functionName = "interceptor",
                params = data,
                callback = if (it.contains("callback", true)) null else object : IBridgeCallback {
                    override fun onResult(response: String) {
                        callbackFunction.callback(response)
                    }
                }
            )
        }
    }
}
