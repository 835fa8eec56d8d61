/*
 * Routes RxJava global errors to the common logger. handleRxException unwraps the cause of the two
 * Rx wrapper exceptions and passes it to reportException, which sends the cause's class name and
 * stack trace as JSON.
 */
package com.xd.sdk.common.utils

import android.util.Log
import com.xd.sdk.common.tracker.aliyun.CommonLogger
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import org.json.JSONObject

object ExceptionUtils {

    private fun reportException(e: Throwable) {
        val logExtData = JSONObject().apply {
            // If a put fails, the JSON keeps whatever fields were already added and is still
            // reported.
            runCatching {
                put("type", e::class.java.simpleName)
                put("stack", Log.getStackTraceString(e))
            }
        }
        CommonLogger.getInstance().reportUncaughtException(logExtData.toString())
    }

    fun handleRxException(th: Throwable){
        // Only the cause wrapped in UndeliverableException or OnErrorNotImplementedException is reported; any other throwable, or one without a
        // cause, is rethrown.
        val e = (if (th is UndeliverableException && th.cause != null){
            th.cause
        } else if (th is OnErrorNotImplementedException && th.cause != null){
            th.cause
        }else {
            null
        }) ?: throw th
        reportException(e)
    }
}
