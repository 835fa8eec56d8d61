/*
 * Sends SDK log messages to Android logcat under a shared tag and forwards each one to an optional
 * registered callback. Every public method passes through printLog, which drops null or empty
 * messages. It prints DEBUG only when EnvHelper reports that logging is debuggable, and prints
 * INFO, WARN and ERROR every time. The callback still receives a DEBUG message even when the line
 * was not printed.
 */
package com.xd.sdk.core.log

import android.util.Log
import com.xd.sdk.core.utils.EnvHelper

internal object XDLogger {

    private val TAG = "${XDLogger::class.java.simpleName}_7.7.3"

    /**
     * Only one callback is held; registering again replaces the previous one.
     */
    private var loggerCallback: IXDLoggerCallback? = null
    private fun isDebug(): Boolean = EnvHelper.isLogDebuggable()

    private fun printLog(level: Int, tag: String, msg: String?) {
        if (msg.isNullOrEmpty()) return
        when (level) {
            Log.DEBUG -> {
                if (isDebug()) {
                    Log.d(tag, msg)
                }
            }
            Log.INFO -> {
                Log.i(tag, msg)
            }
            Log.WARN -> {
                Log.w(tag, msg)
            }
            Log.ERROR -> {
                Log.e(tag, msg)
            }
        }
        loggerCallback?.onLog(level, msg)
    }

    @JvmStatic
    fun d(msg: String?) {
        printLog(Log.DEBUG, TAG, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        printLog(Log.INFO, "${TAG}-$tag", msg)
    }

    @JvmStatic
    fun i(msg: String?) {
        printLog(Log.INFO, TAG, msg)
    }

    @JvmStatic
    fun w(msg: String?) {
        printLog(Log.WARN, TAG, msg)
    }

    @JvmStatic
    fun e(msg: String?) {
        printLog(Log.ERROR, TAG, msg)
    }

    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        loggerCallback = callback
    }

    interface IXDLoggerCallback {
        fun onLog(level: Int, msg: String)
    }
}
