/*
 * Holds the most recent push payload captured at launch, asks for notification permission, and
 * registers a click callback with the region's push provider. Permission results reach the
 * callback only as true or false, never with an error. Below API 33 it reports true without
 * asking.
 */
package com.xd.sdk.push

import android.Manifest
import android.os.Build
import android.app.Activity
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.permission.XDPermissionManager
import com.xd.sdk.push.callback.XDGPushCallback
import com.xd.sdk.push.cn.utils.AliPushSDKHelper
import com.xd.sdk.push.global.utils.FcmHelper

class XDPushCore {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDPushCore() }
    }
    /**
     * Written by the launcher parser when the app starts from a notification, and read through
     * XDGPush.getLatestPushData.
     */
    var latestPushData: Map<String, String>? = null

    fun requestPermission(activity: Activity, callback: Callback<Boolean>) {
        if (XDPermissionManager.checkPermission(activity,Manifest.permission.POST_NOTIFICATIONS)) {
            callback.onCallback(true, null)
            return
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // allow notifications without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XDPermissionManager.requestPermission(activity, Manifest.permission.POST_NOTIFICATIONS) { isGranted, _, _ ->
                if (isGranted) {
                    callback.onCallback(true, null)
                } else {
                    callback.onCallback(false, null)
                }
            }
        }else{
            XDLogger.w("Requesting notification permission is not required for Android versions below Tiramisu (API 33).")
            callback.onCallback(true, null)
        }
    }
    /**
     * Set the notification callback
     *
     * @param callback for Platform to receive notification clicks
     */
    fun setPushCallback(callback: XDGPushCallback?) {
        // A null callback registers nothing and only logs a warning.
        if (callback == null) {
            XDLogger.w("setNotificationCallback failed: callback is null")
            return
        }
        try {
            // The region picks the provider: CN uses Ali push, everything else uses FCM. Any
            // failure is logged, and the callback may stay unregistered.
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                AliPushSDKHelper.setNotificationCallback { title, summary, extraMap -> callback.onOpened(title, summary, extraMap) }
            } else {
                // FCM's extra map is copied with toMutableMap so it fits the callback's MutableMap
                // parameter.
                FcmHelper.setNotificationCallback { title, summary, extraMap -> callback.onOpened(title, summary, extraMap?.toMutableMap()) }
            }
        } catch (e: Throwable) {
            XDLogger.w("setNotificationCallback failed: ${e.message}")
        }
    }

}
