/*
 * Object exposed to the page that routes handler(name, data, callbackId) calls to the controller's
 * registered IWebFunctions. The name is checked on the calling thread; the URL check, host
 * whitelist check and handler lookup run on the main thread. Rejected or unknown calls are
 * answered through controller.sendResponse with a Failed or NotFound response. Successful calls
 * are answered when the function invokes its CallbackFunction.
 */
package com.xd.sdk.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse

/**
 * H5通讯接口JS导出口子
 */
internal class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    callbackMap: MutableMap<String, WebBridgeCallback>
    ) : AbstractJavascriptInterface(callbackMap)  {

    /**
     * H5调用原始Handler方法
     */
    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if(handlerName.isNullOrEmpty()){
            val failedResponse = WebBridgeResponse
                .Failed(msg = "bad request, handler is null or empty")
            XDLogger.w("bad request, handler is null or empty")
            controller.sendResponse(failedResponse, callbackId.orEmpty())
            return
        }
        // 同步到主线程去执行
        mainHandler.post {
            val url = webView.getUrl()
            if(url.isNullOrEmpty()){
                val failedResponse = WebBridgeResponse
                    .Failed(msg = "bad request, current url is null or empty")
                XDLogger.w("bad request, current url is null or empty")
                controller.sendResponse(failedResponse, callbackId.orEmpty())
                return@post
            }
            // check current url host is contain in white list
            val whiteList = XDConfigManager.getInstance().getXdConfig()?.webWhiteList
            if(!whiteList.isNullOrEmpty()){
                kotlin.runCatching {
                    Uri.parse(url).host
                }.onSuccess {
                    var isValidHost = false
                    whiteList.iterator().forEach { host ->
                        if(it.equals(host, ignoreCase = true)){
                            isValidHost = true
                            // Only ends this iteration; the loop goes on, which leaves isValidHost
                            // unchanged.
                            return@forEach
                        }
                    }
                    if(!isValidHost){
                        XDLogger.w("bad request, current url is not in white list")
                        val badResponse = WebBridgeResponse
                            .Failed(msg = "host not in white list")
                        controller.sendResponse(badResponse, callbackId.orEmpty())
                        return@post
                    }
                }
            }
            var response: Any
            // 判断H5传值如何处理
            if (controller.getHandlerCallbackMap().containsKey(handlerName)) {
                val function = controller.getHandlerCallbackMap()[handlerName]
                function?.run {
                    val callbackImpl = object : CallbackFunction {
                        override fun callback(data: Any?) {
                            controller.sendResponse(data, callbackId.orEmpty())
                        }
                    }
                    // A null payload becomes an empty string. The function replies whenever it
                    // invokes callbackImpl, which sends its data under the page's callbackId.
                    this.handler(webView, data.orEmpty(), callbackImpl)
                }
            } else {

                XDLogger.w("no handler for $handlerName")
                response = WebBridgeResponse.NotFound(msg = "no handler for $handlerName")
                controller.sendResponse(response, callbackId.orEmpty())
            }
        }
    }

    /**
     * The page's synchronous send always gets this fixed string, whatever the message.
     */
    override fun send(message: String?): String {
        return "it's default response"
    }

}
