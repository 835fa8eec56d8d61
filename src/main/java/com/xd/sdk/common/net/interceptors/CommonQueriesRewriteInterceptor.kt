package com.xd.sdk.common.net.interceptors

import T1.B_2
import T1.D_2
import T1.w_2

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
internal class CommonQueriesRewriteInterceptor : w_2 {

    override fun intercept(chain: w_2.a_2): D_2 {
        val originalRequest = chain.request()
        var request: B_2

        // 构建新的请求
        val timestamp = ServerTimeManager.getInstance().calibrationTime
        val url = CommonParameterManager.getInstance().buildNewRequestUrl(
            originalRequest, timestamp
        )

        request = originalRequest.h().i(url).b()

        request = request.h()
            .a("Accept-Language", Res.INSTANCE.lang)
            .apply {
                // If the token cannot be built, the error is logged and the request goes on
                // without Authorization.
                try {
                    val accessToken = GlobalUserStore.getCurrentAccessToken()
                    // Without a current access token, no Authorization header is added.
                    if (accessToken != null) {
                        Log.d(
                            "HttpEventListener",
                            url.i() + "," + url.o()
                        )
                        // The token is computed from the rewritten URL, so this must come after
                        // the URL is replaced.
                        val token = SignHelper.createToken(
                            originalRequest.g(),
                            CommonParameterManager.requestPath(url),
                            url.i(),
                            url.o(),
                            accessToken.kid,
                            accessToken.macKey,
                            timestamp
                        )
                        this.a("Authorization", token)
                    }
                } catch (e: IllegalArgumentException) {
                    XDLogger.e(e.message)
                }
            }
            .b()

        return chain.a(request)
    }
}
