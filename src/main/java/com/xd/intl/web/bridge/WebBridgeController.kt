/*
 * Runs the native side of the script bridge for one web view. On construction it exposes a
 * WebBridgeJavascriptImpl as xd_jsbridge, then registers the default handlers and then the account
 * module's handlers. Requests from callHandler wait in messageQueue until stickyWebEventHandler
 * flushes them once an activity is attached. After that, messages go out directly. Each message is
 * turned into JSON, Base64 encoded and passed to WebViewJavascriptBridge._handleMessageFromNative
 * on the main thread. Replies come back through bridgeCallbackMap, which the exposed object
 * shares.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.JSRequest
import com.xd.intl.web.bean.JSResponse
import com.xd.intl.web.function.WebFunctionHolder

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController(private val webView: IBridgeWebView) {

    /**
     * Keyed by the callback names generated in callHandler. The exposed object removes an entry
     * when the script answers, and release() removes all of them.
     */
    private val bridgeCallbackMap: MutableMap<String, WebBridgeCallback> = LinkedHashMap()

    /** the queue to dispatch js request */
    private var messageQueue: MutableList<Any>? = mutableListOf()

    private var uniqueId: Int = 0

    val handlerCallbackMap: MutableMap<String, IWebFunction> = mutableMapOf()

    init {
        addJavascriptInterface()
        registerDefaultHandler()
        // Module handlers are registered after the defaults, so a module handler with the same
        // name replaces the default one.
        registerModuleHandler()
    }

    private fun addJavascriptInterface() {
        webView.addJavascript(WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap), "xd_jsbridge")
    }

    private fun assetFile2Str(c: Context, urlStr: String): String? {
        var `in`: InputStream? = null
        try {
            `in` = c.assets.open(urlStr)
            val bufferedReader = BufferedReader(InputStreamReader(`in`!!))
            var line: String?
            val sb = StringBuilder()

            // skip lines that are only "//" comments
            do {
                line = bufferedReader.readLine()
                if (line == null || line.matches(Regex("^\\s*\\/\\/.*"))) {
                    continue
                }
                sb.append(line)
            } while (line != null)

            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (`in` != null) {
                `in`!!.close()
            }
        }
        return null
    }

    private fun dispatchMessage(content: Any) {
        val jsonContent = GsonUtils.obj2Json(content)
        XDLogger.i("WebBridge dispatch message: \n$jsonContent")
        runCatching {
            // NO_WRAP keeps the encoded text on one line, and the Base64 alphabet has no quote
            // characters, so the payload cannot end the single-quoted script string it is placed
            // in.
            Base64.encodeToString(jsonContent.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: ${it.message}")
        }.onSuccess { message ->
            val javascriptCommand =
                String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", message)
            // Evaluation happens on the main thread; calls made from other threads are posted
            // there.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView.evaluate(javascriptCommand, null)
            } else {
                Handler(Looper.getMainLooper()).post { webView.evaluate(javascriptCommand, null) }
            }
        }
    }

    private fun queueMessage(content: Any) {
        // A non-null queue means buffering is still on. Once stickyWebEventHandler sets it to
        // null, each message is dispatched at once.
        messageQueue?.let {
            it.add(content)
        } ?: run {
            dispatchMessage(content)
        }
    }

    private fun registerDefaultHandler() {
        WebFunctionHolder.getDefaultHandler().forEach {
            registerHandler(it)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun registerModuleHandler() {
        // 账号模块注册
        runCatching {
            // Asks the account module for its web functions by service and method name. If that
            // call fails, the error is logged only in debuggable builds and only the default
            // handlers remain.
            IscServiceManager.service("XDAccount")
                .method("getAccountWebFunctions")
                .call() as List<IWebFunction>
        }.onSuccess {
            it.forEach { function -> registerHandler(function) }
        }.onFailure {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("registerAccountHandler error: ${it.message}")
            }
        }
    }

    fun callHandler(handlerName: String, data: Any?, callback: ((String?) -> Unit)?) {
        var cbFunctionName = ""
        if (callback != null) {
            // For example, the third call, made at a current-thread time of 1520, gives
            // JAVA_CB_3_1520. The pre-incremented counter keeps the names distinct within this
            // controller.
            cbFunctionName = String.format("JAVA_CB_%s", "${++this.uniqueId}_${SystemClock.currentThreadTimeMillis()}")
            bridgeCallbackMap[cbFunctionName] = object : WebBridgeCallback {
                override fun callback(data: String) {
                    callback.invoke(data)
                }
            }
        }

        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(cbFunctionName, data, handlerName))
        }
    }

    fun registerHandler(handler: IWebFunction) {
        // A later handler with the same name replaces the earlier one.
        handlerCallbackMap[handler.name] = handler
    }

    fun release() {
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // Without a callback id, the script gets no answer.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }

        val response = JSResponse(callbackId, data)
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            Handler(Looper.getMainLooper()).post { dispatchMessage(response) }
        }
    }

    fun stickyWebEventHandler() {
        if (webView.providerActivity() != null) {
            messageQueue?.let {
                for (message in it) {
                    dispatchMessage(message)
                }
                // Setting the queue to null makes the flush run only once and switches
                // queueMessage to direct dispatch. Without an activity, the queue is left as it
                // is.
                messageQueue = null
            }
        }
    }

    companion object {
        const val TAG = "WebBridgeController"
    }
}
