/*
 * Base class for the object exposed to page scripts: it answers plain sends and routes script
 * replies back to the native callbacks stored under a callback id.
 */
package com.xd.intl.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

abstract class AbstractJavascriptInterface(private val callbackMap: Map<String, WebBridgeCallback>) {

    val mainHandler: Handler

    init {
        this.mainHandler = Handler(Looper.getMainLooper())
    }

    @JavascriptInterface
    fun send(data: String?, callbackId: String?): String {
        return this.send(data)
    }

    @JavascriptInterface
    fun response(data: String?, callbackId: String?) {
        if (TextUtils.isEmpty(callbackId)) {
            return
        }

        mainHandler.post {
            // The shared map is changed only on the main thread here, and removing the entry means
            // each callback fires at most once. A repeated or unknown id does nothing.
            val callback = (callbackMap as MutableMap).remove(callbackId)
            callback?.callback(data ?: "")
        }
    }

    abstract fun send(data: String?): String

    companion object {

        const val TAG = "AbstractJavascriptInterface"
    }
}
