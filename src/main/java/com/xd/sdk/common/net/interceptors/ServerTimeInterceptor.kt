package com.xd.sdk.common.net.interceptors

import T1.D_2
import T1.w_2

import com.xd.sdk.common.utils.ServerTimeManager

/**
 * 服务端时间同步
 */
internal class ServerTimeInterceptor : w_2 {

    override fun intercept(chain: w_2.a_2): D_2 {
        val request = chain.request()
        val response: D_2 = chain.a(request)

        // If no date is read, 0 is passed to updateServerTime.
        ServerTimeManager.getInstance()
            .updateServerTime(response.o().d("date")?.time ?: 0L)

        return response
    }
}
