/*
 * Sends messages to Android Logcat under one shared tag, then to a single optional registered
 * callback. Null or empty messages are dropped before both. Debug messages reach the callback but
 * are not printed while isDebug is false.
 */
package com.xd.intl.common.utils

import android.util.Log

/**
 *  log 转发打印
 */
object XDLogger {
    private val TAG = "${XDLogger::class.java.simpleName}_6.26.1"

    private val isDebug = false

    @JvmStatic
    fun i(message: String?) {
        printLog(Log.INFO, TAG, message)
    }

    /**
     * for customized log
     */
    @JvmStatic
    fun i(tag: String, message: String?) {
        // The custom tag is appended to the shared tag with a hyphen, so tag "net" logs under
        // TAG-net.
        printLog(Log.INFO, "$TAG-$tag", message)
    }

    @JvmStatic
    fun d(message: String?) {
        printLog(Log.DEBUG, TAG, message)
    }

    @JvmStatic
    fun e(message: String?) {
        printLog(Log.ERROR, TAG, message)
    }

    @JvmStatic
    fun w(message: String?) {
        printLog(Log.WARN, TAG, message)
    }

    private fun printLog(level: Int, tag: String, message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        when (level) {
            Log.DEBUG -> {
                if (isDebug)
                    Log.d(tag, message)
            }

            Log.INFO -> {
                Log.i(tag, message)
            }

            Log.WARN -> {
                Log.w(tag, message)
            }

            Log.ERROR -> {
                Log.e(tag, message)
            }
        }
        // Runs for every non-empty message at any level, whatever was printed above.
        loggerCallback?.onLog(level, message)
    }

    interface IXDLoggerCallback {
        fun onLog(level: Int, message: String)
    }

    private var loggerCallback: IXDLoggerCallback? = null

    fun registerLoggerCallback(callback: IXDLoggerCallback) {
        // Replaces any earlier callback, so only the latest one receives messages.
        this.loggerCallback = callback
    }

}
