/*
 * Singleton holding day-stamp and time-of-day formatters plus a writer slot; writeLog is
 * synchronized on the object.
 */
package com.taptap.sdk.kit.internal

import java.io.BufferedWriter
import java.text.SimpleDateFormat
import java.util.Locale

internal object TapSdkFileLogger {

    /**
     * Shared SimpleDateFormat instances aren't thread-safe, so touch them only under the object's
     * lock.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private var currentDate: String? = null
    private var writer: BufferedWriter? = null

    /**
     * 文件日志未启用，调用不做任何处理。
     */
    @Synchronized
    fun writeLog(level: Int, codeLocation: String, tag: String, message: String) {
    }
}
