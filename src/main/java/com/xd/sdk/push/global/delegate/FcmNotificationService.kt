/*
 * Handles the tap on a notification posted by the Firebase messaging service in this package. A
 * tap starts this service with ACTION_OPEN, and it passes the stored title, summary and JSON
 * extras string to FcmHelper.onNotificationOpened. It then removes the tapped notification by its
 * id. Any other action, or a missing NotificationManager, does nothing.
 */
package com.xd.sdk.push.global.delegate

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.xd.sdk.push.global.utils.FcmHelper

internal class FcmNotificationService : Service() {

    companion object {
        internal const val ACTION_OPEN = "com.xd.sdk.push.global.action.ACTION_NOTIFICATION_OPEN"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
        if (notificationManager != null) {
            when (intent?.action) {
                ACTION_OPEN -> {
                    // A missing extra becomes an empty string, so FcmHelper always receives
                    // non-null values.
                    val title = intent.getStringExtra("title") ?: ""
                    val summary = intent.getStringExtra("summary") ?: ""
                    val extras = intent.getStringExtra("extrasMap") ?: ""
                    FcmHelper.onNotificationOpened(title, summary, extras)

                    // The poster stores the same id it used for notify, so this cancels that exact
                    // notification, and a missing id falls back to 0.
                    val notificationId = intent.getIntExtra("notificationId", 0)
                    notificationManager.cancel(notificationId)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
