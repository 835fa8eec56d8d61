/*
 * Handles script calls that name a native handler. It rejects an empty name, then on the main
 * thread checks that the page's host is on the whitelist before running the matching handler from
 * the controller. Every outcome, success or failure, goes back through controller.sendResponse
 * with the caller's callback id.
 */
package com.xd.intl.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface

import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse

class WebBridgeJavascriptImpl(private val webView: IBridgeWebView, private val controller: WebBridgeController, callbackMap: Map<String, WebBridgeCallback>) : AbstractJavascriptInterface(callbackMap) {

    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if (handlerName.isNullOrEmpty()) {
            XDLogger.w("bad request, handler is null or empty")
            controller.sendResponse(
                WebBridgeResponse.Failed(msg = "bad request, handler is null or empty"),
                callbackId ?: ""
            )
            return
        }

        // Methods marked @JavascriptInterface are invoked off the main thread, so reading the url
        // and calling the handler are posted to the main handler.
        mainHandler.post {
            val currentUrl = webView.getUrl()
            if (currentUrl.isNullOrEmpty()) {
                XDLogger.w("bad request, current url is null or empty")
                controller.sendResponse(
                    WebBridgeResponse.Failed(msg = "bad request, current url is null or empty"),
                    callbackId ?: ""
                )
                return@post
            }

            // 校验白名单：当前 url 的 host 不在白名单中则直接返回失败
            val xdConfig = XDConfigManager.getInstance().getXdConfig()
            val whiteList = xdConfig?.webWhiteList
            // The host check applies only when the config provides a non-empty list.
            if (!whiteList.isNullOrEmpty()) {
                val hostResult = runCatching { Uri.parse(currentUrl).host }
                val uri = hostResult.getOrNull()
                var inWhiteList = false
                for (item in whiteList) {
                    // A host must equal an entry exactly, ignoring case, so a subdomain of a
                    // listed host does not match. A url that cannot be parsed, or that has no
                    // host, never matches.
                    if (uri?.equals(item, ignoreCase = true) == true) {
                        inWhiteList = true
                        break
                    }
                }
                if (!inWhiteList) {
                    XDLogger.w("bad request, current url is not in white list")
                    controller.sendResponse(
                        WebBridgeResponse.Failed(msg = "host not in white list"),
                        callbackId ?: ""
                    )
                    return@post
                }
            }

            if (controller.handlerCallbackMap.containsKey(handlerName)) {
                controller.handlerCallbackMap[handlerName]?.handler(webView, data ?: "", object : CallbackFunction {
                    override fun callback(response: Any?) {
                        // The handler decides when to answer; its callback forwards the response
                        // under the original id.
                        controller.sendResponse(response, callbackId ?: "")
                    }
                })
            } else {
                XDLogger.w("no handler for $handlerName")
                controller.sendResponse(WebBridgeResponse.NotFound(msg = "no handler for $handlerName"), callbackId ?: "")
            }
        }
    }

    override fun send(data: String?): String {
        // Plain sends always get this fixed reply, whatever the data.
        return "it's default response"
    }
}
