/*
 * Passes each request on unchanged, then feeds the response's Date header to ServerTimeManager as
 * epoch milliseconds.
 */
package com.xd.intl.common.net.interceptors

import com.xd.intl.common.utils.ServerTimeManager

import okhttp3.Interceptor
import okhttp3.Response

class ServerTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        // A missing or unparsable Date header passes 0.
        ServerTimeManager.getInstance().updateServerTime(response.headers.getDate("date")?.time ?: 0L)
        return response
    }
}
