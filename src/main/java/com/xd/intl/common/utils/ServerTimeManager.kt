/*
 * Keeps a single offset between the server and device clocks. updateServerTime sets it, and
 * getCalibrationTime adds it to the local time.
 */
package com.xd.intl.common.utils

import kotlin.math.abs

class ServerTimeManager {

    companion object {

        private const val UPDATE_DURATION = 1 * 60 * 1000
        private val instanceDelegate by lazy { ServerTimeManager() }

        val instance: ServerTimeManager
            get() = instanceDelegate
    }


    @Volatile
    private var timeOffset = 0L //服务器与本地手机时间的偏差
    private var lastUpdateTime = 0L

    fun getCalibrationTime(): Long {
        return System.currentTimeMillis() + timeOffset
    }

    fun updateServerTime(serverTime: Long) {
        val currentTime = System.currentTimeMillis()
        // A sample counts only if it is positive and more than 60,000 ms have passed since the
        // last accepted one. For example, server time 1,000,500 at local time 1,000,000 gives an
        // offset of 500.
        if (serverTime > 0 && abs(currentTime - lastUpdateTime) > UPDATE_DURATION) {
            timeOffset = serverTime - currentTime
            lastUpdateTime = currentTime
        }
    }

}
