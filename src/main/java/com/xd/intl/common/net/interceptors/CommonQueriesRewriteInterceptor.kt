/*
 * Rewrites every outgoing request. It rebuilds the URL with common query parameters stamped with
 * the calibrated server time and adds an Accept-Language header. When a current access token
 * exists, it also adds an Authorization header signed with that same time, then passes the request
 * down the chain.
 */
package com.xd.intl.common.net.interceptors

import android.util.Log

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.net.rest.SignHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDLogger

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Desc: 通用query参数重写
 */
class CommonQueriesRewriteInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // One time value feeds both the URL rebuild and the signature, so the two agree.
        val correctServerTime = ServerTimeManager.getInstance().calibrationTime
        val newUrl = CommonParameterManager.getInstance().buildNewRequestUrl(originalRequest, correctServerTime)
        val build = originalRequest.newBuilder().url(newUrl).build()
        val requestBuilder = build.newBuilder().addHeader("Accept-Language", Res.INSTANCE.lang)
        try {
            val xdAccessToken = GlobalUserStore.getCurrentAccessToken()
            xdAccessToken?.run {
                Log.d("HttpEventListener", "${newUrl.host},${newUrl.port}")
                val signature = SignHelper.createToken(
                    originalRequest.method, CommonParameterManager.requestPath(newUrl),
                    newUrl.host, newUrl.port, this.kid, this.macKey, correctServerTime
                )
                requestBuilder.addHeader("Authorization", signature)
            }
        } catch (e : IllegalArgumentException){
            XDLogger.e(e.message)
        }
        return chain.proceed(
            requestBuilder.build()
        )
    }
}
