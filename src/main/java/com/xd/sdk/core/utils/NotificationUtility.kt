/*
 * Registers one high-importance notification channel with lights, a badge, vibration and Do Not
 * Disturb bypass. This happens only on Android 8.0 and later, since earlier versions have no
 * channels and the call does nothing there.
 */
package com.xd.sdk.core.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationManagerCompat

object NotificationUtility {

    /**
     * Notifications must be posted with this id to use the channel set up below.
     */
    const val XD_CHANNEL_ID: String = "xd_general_notifications"

    fun createNotificationChannelAboveOreo(context: Context, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            val notificationChannel =
                NotificationChannel(XD_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH)
                    .apply {
                        enableLights(true)
                        lightColor = Color.RED
                        setShowBadge(true) // 桌面小红点
                        lockscreenVisibility =
                            Notification.VISIBILITY_PRIVATE // 瞬间的去锁屏通知那里，点击后因为在锁屏页面不会发生跳页，只有进入系统后，点击才跳转（默认不显示通知内容）
                        // The values are alternating off and on durations in milliseconds. Here
                        // that means wait 100, vibrate 200, wait 300, and so on.
                        vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 600)
                        setBypassDnd(true)
                    }
            // If a channel with this id already exists, Android updates only some fields, such as
            // its name. The lights and vibration set when it was first created stay as they were.
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

}
