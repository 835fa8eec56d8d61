/*
 * Main-thread handler that carries JSON strings from sendJSMethodInvokeData to an
 * ICommonMessageHandler. It holds the target only weakly, so a pending message does not keep it
 * alive. Messages that arrive after the target is collected are dropped, and release clears every
 * queued message.
 */
package com.xd.intl.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.xd.intl.common.utils.XDLogger

import java.lang.ref.WeakReference

class CommonJSHandler<T : ICommonMessageHandler>(reference: T) : Handler(Looper.getMainLooper()) {
    private val weakReference: WeakReference<T> = WeakReference(reference)

    override fun handleMessage(msg: Message) {
        weakReference.get()?.apply {
            if (msg.what == MSG_WHAT) {
                try {
                    // An obj that is not a String arrives as null; exceptions from the target are
                    // logged, not rethrown.
                    this.onJSJsonDataCall(msg.obj as? String)
                } catch (e: Exception) {
                    XDLogger.e("call Message result error: ${e.message}")
                }
            } else {
                XDLogger.w("handle js Message: unknown message what = ${msg.what}")
            }
        }
    }

    fun release() {
        removeCallbacksAndMessages(null)
    }

    fun sendJSMethodInvokeData(jsonStr: String?) {
        val m = Message.obtain()
        m.what = MSG_WHAT
        m.obj = jsonStr
        super.sendMessage(m)
    }

    companion object {
        private const val MSG_WHAT = 1
    }
}
