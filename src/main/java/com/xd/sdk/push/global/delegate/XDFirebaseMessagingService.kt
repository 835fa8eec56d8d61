/*
 * Turns incoming Firebase messages into local notifications and reports refreshed push tokens. A
 * message whose data holds the uninstall-tracking key is dropped. Any other message with a
 * notification payload is posted, and if it carries an image URL the bitmap is first downloaded on
 * an io thread and the post happens on the main thread, with or without the image. Each post takes
 * the next value of the shared counter as both its notification id and the request code of a
 * PendingIntent that starts FcmNotificationService. New tokens go to AppsFlyer and, once the SDK
 * is initialized, to the device preferences endpoint.
 */
package com.xd.sdk.push.global.delegate

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

internal class XDFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val AF_UNINSTALL_TRACKING = "af-uinstall-tracking"
        private const val DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY =
            "com.google.firebase.messaging.default_notification_icon"

        /**
         * Next id to hand out. It is also the content intent's request code, and it is shared by
         * the service instances, which Android creates anew once the service has stopped.
         */
        private var notificationId: Int = 0
    }

    /**
     * Packs what FcmNotificationService needs into the intent: the title, the body as summary, the
     * data map serialized to JSON, and the id it will cancel.
     */
    private fun generateContentIntent(
        notification: RemoteMessage.Notification,
        map: Map<String, String>,
        id: Int
    ): PendingIntent {
        val notificationIntent = Intent(this, FcmNotificationService::class.java).apply {
            this.action = FcmNotificationService.ACTION_OPEN
            this.putExtra("title", notification.title)
            this.putExtra("summary", notification.body)
            this.putExtra("extrasMap", GsonUtils.obj2Json(map))
            this.putExtra("notificationId", id)
        }
        // One-shot keeps a tap from being replayed, and update-current gives a reused request code
        // this message's extras. An explicit mutability flag is required when targeting Android
        // 12 or later.
        val pendingFlags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        // request code per notification so each one keeps its own extras
        return PendingIntent.getService(this, id, notificationIntent, pendingFlags)
    }

    /**
     * A non-empty name is looked up as a drawable in this app's package, and a null or empty name
     * reads the Firebase default icon from the manifest meta-data.
     */
    private fun getIconResource(iconName: String?): Int {
        var iconRes = -1
        runCatching {
            if (!iconName.isNullOrEmpty()) {
                // getIdentifier returns 0 for an unknown name, which is mapped to -1, so a payload
                // icon naming no drawable ends up with the app icon.
                iconRes = resources.getIdentifier(iconName, "drawable", packageName).takeIf { it != 0 } ?: -1
            } else {
                // read default icon from meta-data
                iconRes = packageManager?.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )?.metaData
                    // check default key
                    ?.getInt(DEFAULT_FIREBASE_NOTIFICATION_ICON_KEY, -1) ?: -1
            }
        }.onFailure {
            XDLogger.w("getIconResource error: ${it.message}")
        }
        // -1 means the lookup threw, the named drawable does not exist or the meta-data key was
        // absent, and the app icon is used instead.
        if (iconRes == -1) {
            iconRes = applicationInfo.icon
        }
        return iconRes
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("remoteMessage From: ${remoteMessage.from}, message ID: ${remoteMessage.messageId}")
        }
        // Check if message contains a data payload.
        val dataMap: Map<String, String> = remoteMessage.data
        if (dataMap.isNotEmpty()) {
            XDLogger.i("remoteMessage data: $dataMap")
            // The whole message is dropped here, so no notification is shown even when a
            // notification payload is also present.
            if (dataMap.containsKey(AF_UNINSTALL_TRACKING)) return
        }else{
            XDLogger.i("remoteMessage data is empty.")
        }

        // Check if message contains a notification payload.
        val notification = remoteMessage.notification
        // The let block yields the subscription's non-null Disposable, so the elvis fallback posts
        // immediately only when imageUrl is null.
        if (notification != null) {
            XDLogger.i("""Notification Message Title: ${notification.title} - Body: ${notification.body} - ImageUrl: ${notification.imageUrl}""")
            // load large icon
            notification.imageUrl?.let { url ->
                loadLargeIcon(url.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bitmap ->
                        sendNotification(notification, remoteMessage.data, bitmap)
                    }, {
                        // A failed image download still posts the notification, only without the
                        // large icon.
                        sendNotification(notification, remoteMessage.data)
                    })
                // send notification after largeIcon is ready
            } ?: sendNotification(notification, remoteMessage.data)
        }
    }

    /**
     * Nothing runs until subscription, and the read blocks on the network, which is why the caller
     * subscribes on the io scheduler. Any exception, such as a malformed URL or an IO error, is
     * logged and passed on as the Single's error.
     */
    private fun loadLargeIcon(imageUrl: String): Single<Bitmap> {
        return Single.create<Bitmap> { emitter ->
            runCatching {
                val uri = URL(imageUrl)
                val ucon = uri.openConnection()
                emitter.safeOnSuccess(ucon.getInputStream().use { BitmapFactory.decodeStream(it) })
            }.onFailure {
                XDLogger.w("loadLargeIcon error: ${it.message}")
                emitter.safeOnError(it)
            }
        }
    }

    private fun sendNotification(
        notification: RemoteMessage.Notification,
        data: Map<String, String>,
        largeIcon: Bitmap? = null
    ) {
        XDLogger.i("""generateNotification: ${notification.title} - ${notification.body} - ${notification.icon} - ${notification.imageUrl} - ${notification.clickAction}""")
        // The post-increment returns the old value, so the first notification gets 0 and leaves
        // the counter at 1. The lock matters because posts come both from the messaging worker
        // thread and from main-thread image callbacks. The counter lives only in memory, so a new
        // process starts again from 0.
        val currentId = synchronized(Companion) { notificationId++ }
        // On Android 8.0 or later the notification is only shown if a channel with this id exists.
        val notificationBuilder =
            NotificationCompat.Builder(this, "xd_general_notifications")
                .setSmallIcon(getIconResource(notification.icon))
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setContentIntent(generateContentIntent(notification, data, currentId))
                .setVisibility(notification.visibility?.toInt() ?: NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(notification.notificationPriority?.toInt() ?: NotificationCompat.PRIORITY_DEFAULT)

        // Color.parseColor throws on a value it cannot parse, and runCatching swallows that,
        // leaving the notification without a color.
        notification.color?.takeIf { it.isNotEmpty() }?.let {
            runCatching {
                notificationBuilder.setColor(Color.parseColor(it))
            }
        }

        // The same bitmap serves as the collapsed large icon and the expanded big picture.
        largeIcon?.let {
            notificationBuilder.setLargeIcon(it)
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(it)
            )
        }

        with(NotificationManagerCompat.from(this)) {
            // notificationId is a unique int for each notification that you must define
            if (areNotificationsEnabled()) {
                notify(
                    currentId, notificationBuilder.build()
                )
            }
        }
    }

    /**
     * The token is sent only when the SDK is initialized; otherwise it is just logged, and the
     * request's outcome is only logged, with no retry here.
     */
    private fun updateDevicePreferencesOnNewToken(token: String) {
        if (XDGCommon.isInitialized()) {
            val devicePreferencesConfig = DevicePreferencesConfig(
                config = DeviceConfig(
                    pushType = "FIREBASE",
                    pushId = token
                )
            )
            CommonApiManager.updateDevicePreferences(devicePreferencesConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    NetworkObserver<Unit>() {
                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.i("updateDevicePreferencesOnNewToken failure: ${networkError.message}")
                    }

                    override fun onRequestSuccess(data: Unit) {
                        XDLogger.i("updateDevicePreferencesOnNewToken success")
                    }
                })
        }else {
            XDLogger.w("updateDevicePreferencesOnNewToken failed: SDK not initialized.")
        }
    }

    /**
     * Only logs the call; nothing here reacts to messages the server dropped.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        XDLogger.i("Firebase Messaging Service onDeletedMessages call")
    }

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Every received message goes through handleMessage, which both filters it and posts it.
        handleMessage(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Wrapped so that an AppsFlyer failure does not stop the device preferences update below.
        runCatching {
            AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        }
        updateDevicePreferencesOnNewToken(token)
        // The token itself is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("Firebase Messaging Service onNewToken call: $token")
        }
    }
}
