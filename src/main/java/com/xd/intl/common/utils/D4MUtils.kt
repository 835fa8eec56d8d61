/*
 * Enables config upload and ad SDK logging once getConfigUploadEnable is called targetCount times
 * within two seconds of the first call in a window. An atomic counter tracks the calls, and a
 * reset task posted to the main looper clears it when the window ends. Reaching the target cancels
 * that task and sets configUploadEnable, which nothing here sets back to false.
 */
package com.xd.intl.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import java.util.concurrent.atomic.AtomicInteger

object D4MUtils {
    private const val DEFAULT_COUNT = 10

    @JvmStatic
    fun getConfigUploadEnable(targetCount: Int = DEFAULT_COUNT): Boolean {
        // With the default of 10, the tenth call inside one window returns true.
        if (_configPostEnableCount.addAndGet(1) >= targetCount) {
            _configUploadEnableCountResetRunnable?.let {
                _handler.removeCallbacks(it)
            }
            _configUploadEnableCountResetRunnable = null
            _configPostEnableCount.set(0)
            configUploadEnable = true
            ADsSdkHelper.setLoggable(true)
            return true
        } else {
            // Only the first call of a window schedules the reset, so the window runs from that
            // call, not from the latest one.
            if (_configUploadEnableCountResetRunnable == null) {
                Runnable {
                    _configPostEnableCount.set(0)
                    _configUploadEnableCountResetRunnable = null
                }.also {
                    _handler.postDelayed(it, 2000L)
                    _configUploadEnableCountResetRunnable = it
                }
            }
            return false
        }
    }

    private val _configPostEnableCount by lazy { AtomicInteger(0) }
    private val _handler by lazy { Handler(Looper.getMainLooper()) }
    private var _configUploadEnableCountResetRunnable: Runnable? = null

    @JvmField
    var configUploadEnable = false
}
