/*
 * Base JavaScript interface for H5 pages. The two-argument send ignores callbackId and returns the
 * subclass's synchronous answer. response hands page data to a pending native callback, looked up
 * by id on the main thread.
 */
package com.xd.sdk.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

/**
 * JS原生通讯接口
 */
abstract class AbstractJavascriptInterface(
    private val callbackMap: MutableMap<String, WebBridgeCallback>
) {

    companion object {
        const val TAG = "AbstractJavascriptInterface"
    }

    val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun send(data: String?, callbackId: String?): String {
        return send(message = data)
    }

    /**
     * H5 调用原始同步回调方法(抽象方法)
     */
    abstract fun send(message: String?) :String


    /**
     * H5主动调APP回调原生接口
     */
    @JavascriptInterface
    fun response(data: String?, callbackId: String?) {
        // Null or empty ids are dropped. Because the callback is removed as it is looked up, each
        // id fires at most once, and a repeated id finds nothing.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        // 同步到主线程执行
        mainHandler.post {
            val callback = callbackMap.remove(callbackId)
            callback?.callback(data ?: "")
        }
    }
}
