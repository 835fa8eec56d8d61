/*
 * Holds a single lazily created WeChat API handle. It uses that handle to report whether WeChat is
 * installed and whether WeChat Pay can be offered with the configured app id.
 */
package com.xd.intl.payment.utils

import android.content.Context

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

class WXPayApiHelper {

    companion object {
        val instance: WXPayApiHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayApiHelper()
        }
    }

    /**
     * Cached after the first getWXApi call; later calls reuse it even with a different context or
     * a changed config.
     */
    private var wxApi: IWXAPI? = null

    fun getWXApi(context: Context): IWXAPI? {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId)
        }

        return wxApi
    }

    fun isWXAppInstalled(context: Context): Boolean {
        return try {
            getWXApi(context)?.isWXAppInstalled ?: false
        } catch (t: Throwable) {
            XDLogger.w("check wechat installed error: $t")
            false
        }
    }

    fun isWXPayEnable(context: Context): Boolean {
        val isValidWXConfig = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId?.isNotEmpty() ?: false
        // Requires a non-empty configured app id and an installed app; unlike isWXAppInstalled,
        // this does not catch exceptions.
        return isValidWXConfig && getWXApi(context)?.isWXAppInstalled ?: false
    }

}
