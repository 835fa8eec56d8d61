/*
 * Defines a fixed set of page-UI bridge functions as singletons that share one handler and differ
 * only by name. Each parses the payload and hands it, with its name, to the web view's container.
 * closePage also has a fallback for web views without a container: it reports the payload through
 * the action callback and destroys the view. Unparsable payloads are dropped.
 */
package com.xd.sdk.web.function

import com.google.gson.reflect.TypeToken
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Sealed with a private constructor, so the four nested objects below are the only instances.
 */
sealed class UiWebFunction private constructor(private val functionName: String) : IWebFunction {

    override fun getName(): String = functionName

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess { json ->
            when (functionName) {
                "closePage" -> {
                    // Without a container, report the close action and destroy the web view directly
                    webView.providerWebViewContainer()?.providerJsBridgeData(functionName, json)
                        ?: run {
                            // This fallback runs whenever the left side evaluates to null, which
                            // includes a missing container; the JSON is converted to Map<String,
                            // Any> through Gson and sent with action code 0.
                            webView.getWebActionCallback()?.onAction(
                                0,
                                GsonUtils.gson.fromJson<Map<String, Any>>(
                                    json.toString(),
                                    object : TypeToken<Map<String, Any>>() {}.type
                                )
                            )
                            // Destroying comes after onAction, so the close action is reported
                            // before the view is torn down.
                            webView.destroy()
                        }
                }

                else -> webView.providerWebViewContainer()?.providerJsBridgeData(getName(), json)
            }
        }
    }

    object ClosePageWebFunction : UiWebFunction(functionName = "closePage")
    object CloseButtonWebFunction : UiWebFunction(functionName = "closeButton")
    object NavigationWebFunction : UiWebFunction(functionName = "navigation")
    object BackgroundColorWebFunction : UiWebFunction(functionName = "backgroundColor")
}
