/*
 * Wraps android.util.Log under the fixed tag "BridgeLogger". The public error, info and warn
 * methods all route through printLog.
 */
package com.xd.sdk.enginebridge

import android.util.Log

object BridgeLogger {

    private val TAG = BridgeLogger::class.java.simpleName

    @JvmStatic
    fun error(message: String?) {
        printLog(Log.ERROR, message)
    }

    @JvmStatic
    fun info(message: String?) {
        printLog(Log.INFO, message)
    }

    private fun printLog(priority: Int, message: String?) {
        // Null or empty messages are dropped without logging.
        if (message.isNullOrEmpty()) return
        // Priorities other than the four listed log nothing.
        when (priority) {
            Log.INFO -> Log.i(TAG, message)
            Log.DEBUG -> Log.d(TAG, message)
            Log.WARN -> Log.w(TAG, message)
            Log.ERROR -> Log.e(TAG, message)
            else -> {}
        }
    }

    @JvmStatic
    fun warn(message: String?) {
        printLog(Log.WARN, message)
    }
}
