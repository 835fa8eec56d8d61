/*
 * Estimates server time by storing the gap between a reported server time and the device clock,
 * then adding that gap to the current local time; the gap is refreshed at most once a minute.
 */
package com.xd.sdk.common.utils

import kotlin.math.abs

class ServerTimeManager {
    companion object {
        val instance: ServerTimeManager by lazy { ServerTimeManager() }

        /** 更新间隔，毫秒 */
        private const val UPDATE_DURATION = 60 * 1000
    }

    /** 服务器时间偏移，毫秒，time_offset = server_time - local_time */
    @Volatile
    private var timeOffset: Long = 0

    /** 上次更新偏移的时间，毫秒 */
    private var lastUpdateTime = 0L

    val calibrationTime: Long get() {
        val now = System.currentTimeMillis()
        return now + timeOffset
    }

    fun updateServerTime(serverTime: Long) {
        val now = System.currentTimeMillis()
        // The first positive server time is accepted because lastUpdateTime starts at 0; abs also
        // lets an update through if the device clock has moved back more than a minute.
        if (serverTime > 0 && abs(now - lastUpdateTime) > UPDATE_DURATION) {
            // Server time 1,000,500 with local time 1,000,000 gives an offset of 500, which
            // calibrationTime then adds to each reading.
            timeOffset = serverTime - now
            lastUpdateTime = now
        }
    }
}
