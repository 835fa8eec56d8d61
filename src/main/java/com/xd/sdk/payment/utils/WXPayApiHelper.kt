/*
 * Holds one lazily created WeChat SDK API handle and answers whether WeChat payment can be used.
 * The handle is built from the configured WeChat app id on first access. It is then reused for
 * later calls, whatever context is passed afterward, and both checks go through that cached
 * handle.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

class WXPayApiHelper {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WXPayApiHelper() }
    }

    private var wxApi: IWXAPI? = null

    fun getWXApi(context: Context):IWXAPI?{
        if (wxApi == null) {
            val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
            wxApi = WXAPIFactory.createWXAPI(context, appId)
        }
        return wxApi
    }

    fun isWXAppInstalled(context: Context): Boolean {
        try {
            return getWXApi(context)?.isWXAppInstalled == true
        } catch (throwable: Throwable) {
            XDLogger.w("check wechat installed error: $throwable")
        }
        return false
    }

    fun isWXPayEnable(context: Context): Boolean {
        // Returns false when no app id is configured, before any SDK class is touched.
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        if (appId.isNullOrEmpty()) {
            return false
        }
        try {
            // Probes for the WeChat SDK class at runtime, so a build without it returns false
            // instead of failing later.
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
        } catch (throwable: Throwable) {
            XDLogger.w("check wechat pay env error: $throwable")
            return false
        }
        return getWXApi(context)?.isWXAppInstalled == true
    }
}
