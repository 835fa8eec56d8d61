/*
 * Exposes push setup to the ISC bridge under the service name "XDPush" and picks the provider by
 * region from XDConfigManager. In the CN region, init and registerPush both go to
 * AliPushSDKHelper. In other regions, init creates a notification channel and registerPush returns
 * the FCM token Single. Exceptions are swallowed: init ignores them, and registerPush turns them
 * into a Single of an empty string.
 */
package com.xd.sdk.push.isc

import android.content.Context
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.utils.NotificationUtility
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper
import io.reactivex.Single

@IscService("XDPush")
object IscPushService {

    @JvmStatic
    @IscMethod("init")
    fun init(context: Context, initParams: InitParams) {
        runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.init(context.applicationContext)
            } else {
                val xdConfig = XDConfigManager.getInstance().xdConfig
                // A missing or empty configured channel name falls back to XD_CHANNEL_NAME.
                val channelName = xdConfig?.pushConfig?.channelName?.takeIf { it.isNotEmpty() } ?: XD_CHANNEL_NAME
                NotificationUtility.createNotificationChannelAboveOreo(context, channelName)
            }
        }
    }

    @JvmStatic
    @IscMethod("registerPush")
    fun registerPush(context: Context): Single<String> {
        return runCatching {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.registerPush(context.applicationContext)
            } else {
                FcmHelper.getFcmToken()
            }
        }.getOrElse { Single.just("") }
    }

    private const val XD_CHANNEL_NAME = "Push Notifications"
}
