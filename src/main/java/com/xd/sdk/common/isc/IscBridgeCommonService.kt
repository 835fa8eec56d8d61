/*
 * Registered under an ISC service name, this object exposes one method that hands the web bridge
 * its extra functions.
 */
package com.xd.sdk.common.isc

import androidx.annotation.Keep

import com.xd.sdk.common.web.function.InterceptorWebFunction
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.web.bridge.IWebFunction

/**
 * IscBridge公共服务类
 *
 */
@Keep
@IscService("XDBridgeCommon")
object IscBridgeCommonService {

    /**
     * 提供扩展函数列表。
     *
     * @return 包含IWebFunction接口的扩展函数列表。
     */
    @JvmStatic
    @IscMethod("providerWebFunctions")
    fun providerWebFunctions(): List<IWebFunction> {
        // A new interceptor instance is built on every call.
        return listOf(InterceptorWebFunction())
    }
}
