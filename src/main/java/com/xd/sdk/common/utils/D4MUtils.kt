/*
 * Turns logging on after a quick burst of repeated calls. Each call to getConfigUploadEnable
 * increments a shared counter. The first call in a burst schedules a main-thread reset two seconds
 * later. Reaching the threshold cancels that reset and enables the upload and debug-log flags.
 */
package com.xd.sdk.common.utils

import android.os.Handler
import android.os.Looper
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.core.utils.EnvHelper
import java.util.concurrent.atomic.AtomicInteger

object D4MUtils {

    private const val DEFAULT_COUNT = 10
    /**
     * 上报日志接口触发计数
     */
    private val _configPostEnableCount : AtomicInteger by lazy {
        AtomicInteger(0)
    }

    @JvmField
    var configUploadEnable:Boolean = false
    private val _handler:Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    private var _configUploadEnableCountResetRunnable:Runnable? = null
    /**
     * 当计数超过一定次数，变更为可上报
     */
    @JvmStatic
    fun getConfigUploadEnable(count: Int = DEFAULT_COUNT): Boolean {
        // With the default of 10, calls one to nine return false and a tenth call inside the
        // window returns true; a count of 1 or less succeeds on the very first call.
        if(_configPostEnableCount.incrementAndGet()>=count){
            val r = _configUploadEnableCountResetRunnable
            if(r!=null){
                // Cancelling the pending reset stops it from clearing the counter partway through
                // the next burst.
                _handler.removeCallbacks(r)
                _configUploadEnableCountResetRunnable = null
            }
            _configPostEnableCount.set(0)
            // Nothing in this object ever sets the flag back to false.
            configUploadEnable = true
            ADsSdkHelper.setLoggable(true)
            EnvHelper.setLogDebuggable(true)
            return true
        }else{
            //当第1次命中，开启2秒计时
            if(_configUploadEnableCountResetRunnable==null){
                val r =  Runnable {
                    _configPostEnableCount.set(0)
                    _configUploadEnableCountResetRunnable=null
                    return@Runnable
                }
                _handler.postDelayed(r,2000)
                _configUploadEnableCountResetRunnable = r
            }
        }
        return false
    }
}
