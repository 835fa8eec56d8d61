/*
 * Rewrites every outgoing OkHttp request before it is sent. First the URL is rebuilt with the
 * shared common query parameters, stamped with ServerTimeManager's calibrated time. Then
 * Accept-Language is set from the current language. If a user access token exists, an
 * Authorization header is also signed from the method, path, host, port, kid, macKey and the same
 * timestamp. ServerTimeInterceptor feeds that calibrated time from response Date headers, so
 * signatures follow the server's clock rather than the device's.
 */
package com.xd.sdk.common.net.interceptors

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import android.util.Log

import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.sdk.core.log.XDLogger

/**
 * 动态添加通用参数拦截器
 */
internal class CommonQueriesRewriteInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var request: Request

        // 构建新的请求
        val timestamp = ServerTimeManager.instance.calibrationTime
        // One timestamp is used both in the URL parameters and in the signature, so the two always
        // agree.
        val url = CommonParameterManager.getInstance().buildNewRequestUrl(
            originalRequest, timestamp
        )

        // The URL is replaced first because the signature below uses the rewritten URL's path,
        // host and port.
        request = originalRequest.newBuilder().url(url).build()

        request = request.newBuilder()
            .header("Accept-Language", Res.INSTANCE.lang)
            .apply {
                // An IllegalArgumentException during signing is only logged, and the request is
                // then sent without Authorization. Other exceptions leave intercept.
                try {
                    val accessToken = GlobalUserStore.INSTANCE.currentAccessToken
                    if (accessToken != null) {
                        // This debug log of host and port goes through android.util.Log directly,
                        // whatever the XDLogger settings.
                        Log.d(
                            "HttpEventListener",
                            url.host + "," + url.port
                        )
                        val token = SignHelper.createToken(
                            originalRequest.method,
                            CommonParameterManager.requestPath(url),
                            url.host,
                            url.port,
                            accessToken.kid,
                            accessToken.macKey,
                            timestamp
                        )
                        // If no token can be built, the request still goes out, unsigned.
                        if (token != null) {
                            this.header("Authorization", token)
                        } else {
                            XDLogger.e("Authorization token could not be created")
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    XDLogger.e(e.message)
                }
            }
            .build()

        return chain.proceed(request)
    }
}
