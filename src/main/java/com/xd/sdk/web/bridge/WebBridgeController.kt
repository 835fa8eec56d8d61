/*
 * Carries messages between native code and the page. Construction exposes the xd_jsbridge object
 * and fills a name-to-handler map from the default handlers and from module services found by
 * reflection. Outgoing requests get a generated callback id, stored in a map shared with the
 * JavaScript object, which removes and fires the callback when the page responds. Messages are
 * serialized to JSON, Base64-encoded and passed to
 * WebViewJavascriptBridge._handleMessageFromNative on the main thread. Requests made before
 * stickyWebEventHandler runs are held in a queue; that call flushes it once and switches later
 * requests to immediate dispatch.
 */
package com.xd.sdk.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.JSRequest
import com.xd.sdk.web.bean.JSResponse
import com.xd.sdk.web.function.WebFunctionHolder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 原生与H5之间的消息桥
 */

class WebBridgeController(private val webView: IBridgeWebView) {

    companion object {
        const val TAG = "WebBridgeController"
    }

    /**
     * Pending native callbacks keyed by callback id. WebBridgeJavascriptImpl holds the same map
     * and removes entries when the page responds.
     */
    private val bridgeCallbackMap = mutableMapOf<String, WebBridgeCallback>()
    /**
     * Handlers keyed by getName(). Registering a second handler with the same name replaces the
     * first.
     */
    private val handlerCallbackMap = mutableMapOf<String, IWebFunction>()
    private var mUniqueId: Int = 0
    /**
     * Non-null while requests are being buffered. stickyWebEventHandler sets it to null, after
     * which queueMessage dispatches directly.
     */
    private var messageQueue: MutableList<Any?>? = mutableListOf()

    /**
     * Module handlers register after the defaults, so a module function sharing a default's name
     * replaces it.
     */
    init {
        addJavascriptInterface()
        registerDefaultHandler()
        registerModuleHandler()
    }

    private fun addJavascriptInterface() {
        webView.addJavascript(
            WebBridgeJavascriptImpl(
                webView,
                this,
                bridgeCallbackMap
            ), "xd_jsbridge"
        )
    }

    private fun assetFile2Str(context: Context, fileName: String): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val builder = StringBuilder()
            var line: String?
            do {
                line = reader.readLine()
                // skip single-line comments
                if (line != null && !Regex("^\\s*\\/\\/.*").matches(line)) {
                    builder.append(line)
                }
            } while (line != null)
            reader.close()
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            inputStream?.close()
        }
    }

    /**
     * If encoding fails, the error is logged and the message is dropped. NO_WRAP keeps the Base64
     * text on one line, and Base64 contains no quotes, so it fits inside the single-quoted script
     * argument.
     */
    private fun dispatchMessage(message: Any?) {
        val toDispatchMsg = GsonUtils.obj2Json(message)
        XDLogger.i("WebBridge dispatch message: \n$toDispatchMsg")
        val encodeBytesResult = runCatching {
            val bytes = toDispatchMsg.toByteArray(Charsets.UTF_8)
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
        encodeBytesResult.exceptionOrNull()?.run {
            XDLogger.e("WebBridge dispatch message error: ${this.message}")
        }
        if (encodeBytesResult.isSuccess.not()) {
            return
        }
        encodeBytesResult.getOrNull()?.run {
            val javascriptCommand = String.format(
                "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');",
                this
            )
            // webview only can be accessed on main thread
            if (Thread.currentThread() === Looper.getMainLooper().thread) {
                webView.evaluate(javascriptCommand, null)
            } else {
                Handler(Looper.getMainLooper()).post { webView.evaluate(javascriptCommand, null) }
            }
        }
    }

    /**
     * add returns true on a non-null queue, so run executes and returns. Only when the queue is
     * null does the chain yield null and fall through to immediate dispatch.
     */
    private fun queueMessage(message: Any?) {
        messageQueue?.add(message)?.run {
            return
        }
        dispatchMessage(message)
    }


    private fun registerDefaultHandler() {
        WebFunctionHolder.defaultHandler.iterator().forEach { function ->
            registerHandler(function)
        }
    }

    /**
     * For each (class, service name, method) triple, the service class is registered if the name
     * is unknown, then the named method is called and its result treated as a List. Any failure
     * along the way, such as a missing class or a non-list result, is caught. It is logged only
     * when debug logging is on, and that module is skipped through getOrNull.
     */
    private fun registerModuleHandler() {
        arrayOf(
            Triple(
                first = "com.xd.sdk.account.isc.IscXDAccountService",
                second = "XDAccount",
                third = "getAccountWebFunctions"
            ),
            Triple(
                first = "com.xd.sdk.common.isc.IscBridgeCommonService",
                second = "XDBridgeCommon",
                third = "providerWebFunctions"
            ),
            Triple(
                first = "com.xd.sdk.sharing.isc.IscSharingService",
                second = "XDSharing",
                third = "providerWebFunctions"
            )
        ).asList().mapNotNull { (clzName, serviceName, methodName) ->
            runCatching {
                if (!IscServiceManager.hasService(serviceName)) {
                    val clz = Class.forName(clzName)
                    IscServiceManager.register(clz)
                }
                val method =
                    IscServiceManager.getService(serviceName).getMethod(methodName)
                method.call() as List<*>
            }.onFailure {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("registerModuleHandler error: [service:${serviceName}, method:${methodName}], reason: ${it.message}")
                }
            }.getOrNull()
        }.flatten().forEach { function ->

            registerHandler(function as IWebFunction)
        }
    }

    /**
     * 主动调用H5方法
     */
    fun callHandler(handlerName: String, data: Any?, resultCallback: ((String) -> Unit)?) {
        // With a result callback, the id is JAVA_CB_ plus an incrementing counter and the thread's
        // CPU time in milliseconds, e.g. JAVA_CB_3_120 for the third call. Without a callback the
        // id is empty. An empty handlerName sends no request at all.
        val callbackId: String
        if (resultCallback != null) {
            val bridgeCallback: WebBridgeCallback = object : WebBridgeCallback {
                override fun callback(data: String) {
                    resultCallback(data)
                }
            }
            callbackId = String.format(
                "JAVA_CB_%s",
                (++mUniqueId).toString() + "_" + SystemClock.currentThreadTimeMillis()
            )
            bridgeCallbackMap[callbackId] = bridgeCallback
        } else {
            callbackId = ""
        }
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(callbackId, data, handlerName))
        }
    }

    fun registerHandler(handler: IWebFunction) {
        handlerCallbackMap[handler.getName()] = handler
    }

    /**
     * Clears callbacks and handlers but leaves the message queue untouched. Responses arriving
     * afterwards find no callback and do nothing.
     */
    fun release() {
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    /**
     * Returns the live map itself; WebBridgeJavascriptImpl looks up incoming handler names in it.
     */
    fun getHandlerCallbackMap(): MutableMap<String, IWebFunction> {
        return handlerCallbackMap
    }

    /**
     * Responses bypass the queue and go out immediately, posted to the main thread when called
     * from another thread. An empty callbackId sends nothing.
     */
    fun sendResponse(data: Any?, callbackId: String) {
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        val response = JSResponse(callbackId, data)
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post { dispatchMessage(response) }
        }
    }

    /**
     * Does nothing until the web view reports an activity. Then it dispatches queued requests in
     * insertion order and nulls the queue, so later calls are no-ops.
     */
    fun stickyWebEventHandler() {
        webView.providerActivity()?.run {
            messageQueue?.let { messageQueue ->
                messageQueue.forEach { message ->
                    dispatchMessage(message)
                }
                this@WebBridgeController.messageQueue = null
            }
        }
    }
}
