/*
 * Handles throwables given to an RxJava error handler. The cause of an undeliverable or
 * unimplemented-onError wrapper is reported as JSON through CommonLogger, and anything else is
 * rethrown.
 */
package com.xd.intl.common.utils

import android.util.Log
import com.xd.intl.common.tracker.aliyun.CommonLogger
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import org.json.JSONObject

object ExceptionUtils {
    fun handleRxException(th: Throwable) {
        val target = if (
            (th is UndeliverableException || th is OnErrorNotImplementedException) && null != th.cause
        ) {
            th.cause
        } else {
            null
        }
        // A wrapper without a cause, or any other kind of throwable, is rethrown unchanged.
        target ?: throw th
        reportException(target)
    }

    private fun reportException(th: Throwable) {
        val json = JSONObject()
        runCatching {
            json.put("type", th.javaClass.simpleName)
            json.put("stack", Log.getStackTraceString(th))
        }
        CommonLogger.instance.reportUncaughtException(json.toString())
    }
}
