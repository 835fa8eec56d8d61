/*
 * After each response, passes the server's HTTP Date header time to ServerTimeManager, whose
 * calibrated time the request interceptor uses for timestamps.
 */
package com.xd.sdk.common.net.interceptors

import okhttp3.Interceptor
import okhttp3.Response

import com.xd.sdk.common.utils.ServerTimeManager

/**
 * 服务端时间同步
 */
internal class ServerTimeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = chain.proceed(request)

        // If the Date header is missing or cannot be parsed, getDate gives null and 0L is passed
        // instead.
        ServerTimeManager.instance
            .updateServerTime(response.headers.getDate("date")?.time ?: 0L)

        return response
    }
}
