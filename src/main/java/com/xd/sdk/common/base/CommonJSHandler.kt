/*
 * Moves string payloads onto the Android main thread. sendJSMethodInvokeData queues a message from
 * any thread, and handleMessage later passes the string to onJSJsonDataCall if the target still
 * exists.
 */
package com.xd.sdk.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xd.sdk.core.log.XDLogger
import java.lang.ref.WeakReference

class CommonJSHandler<T : ICommonMessageHandler>(
    reference: T
) : Handler(Looper.getMainLooper()) {

    companion object {
        private const val MSG_WHAT = 1
    }

    /**
     * The target is held weakly, so queued messages do not keep it alive.
     */
    private val weakReference = WeakReference<T>(reference)

    override fun handleMessage(msg: Message) {
        val handler = weakReference.get() ?: return
        if (msg.what == MSG_WHAT) {
            try {
                // If obj is not a String, the safe cast delivers null.
                handler.onJSJsonDataCall(msg.obj as? String)
            } catch (e: java.lang.Exception) {
                XDLogger.e("call Message result error: " + e.message)
            }
        } else {
            XDLogger.w("handle js Message: unknown message what = " + msg.what)
        }
    }

    fun sendJSMethodInvokeData(data: String?) {
        val message = Message.obtain()
        message.what = MSG_WHAT
        message.obj = data
        sendMessage(message)
    }

    /**
     * Clears every pending message and callback, so nothing is delivered after release.
     */
    fun release() {
        removeCallbacksAndMessages(null)
    }
}
