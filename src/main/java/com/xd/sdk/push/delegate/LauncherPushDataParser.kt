/*
 * Captures the push payload that launched the app so it can be read later from
 * XDPushCore.latestPushData. As a ContentProvider it is created at app startup, before any
 * activity. Its onCreate registers a lifecycle listener that inspects each created activity until
 * the launcher activity appears, then stops listening. Ali notification extras are stored as
 * title, summary and the raw extraMap string. Extras carrying an FCM message id are stored as
 * their data map serialized to JSON under extraMap. All data operations are no-ops.
 */
package com.xd.sdk.push.delegate

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.push.XDPushCore

/**
 * To get the push message content that opens the launcher Activity
 */
class LauncherPushDataParser : ContentProvider() {

    override fun onCreate(): Boolean {
        val appContext = context
        // Only an Application context can register lifecycle callbacks. Otherwise nothing is
        // captured, but the provider still reports success.
        if (appContext is Application) {
            appContext.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Unregisters after the first launcher activity, so later activities and
                    // relaunches in the same process are never inspected.
                    if (cacheLauncherPushData(activity)) {
                        appContext.unregisterActivityLifecycleCallbacks(this)
                    }
                }

                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    private fun cacheLauncherPushData(activity: Activity): Boolean {
        val pm = activity.packageManager
        if (pm != null) {
            val intent = pm.getLaunchIntentForPackage(activity.packageName)
            // Matches the activity by class name against the package's launch intent. Any other
            // activity returns false, which keeps the listener registered.
            if (intent != null && activity.componentName.className == intent.component?.className) {
                // 延迟执行，仅当Activity是Launcher Activity时候，才执行解析操作
                try {
                    val extras = activity.intent?.extras
                    if (extras != null) {
                        // The notification_type value auxiliary_push marks an Ali push, and
                        // missing fields become empty strings. For example, title T with no
                        // summary gives {title=T, summary=, extraMap=}.
                        if (extras.getString("notification_type") == "auxiliary_push") {//ali
                            val title = extras.getString("title") ?: ""
                            val summary = extras.getString("summary") ?: ""
                            val extraMap = extras.getString("extraMap") ?: ""
                            XDPushCore.instance.latestPushData = mapOf("title" to title, "summary" to summary, "extraMap" to extraMap)
                        }else{  //FCM
                            var fcmMsgContent = ""
                            if (isFcmMessage(extras)) {
                                val fcmData = RemoteMessage(extras).data
                                // An empty or null data map becomes an empty string, so nothing is
                                // stored and any previous value is kept.
                                fcmMsgContent = (if (fcmData.isNullOrEmpty()) null else fcmData)
                                        ?.let { GsonUtils.obj2Json(it) }.orEmpty()
                                if(fcmMsgContent.isNotEmpty()) {
                                    val fcmExtraMap = mapOf("extraMap" to fcmMsgContent)
                                    XDPushCore.instance.latestPushData = fcmExtraMap
                                }
                            }
                        }
                        XDLogger.i("cacheLauncherPushData success: ${XDPushCore.instance.latestPushData}")
                    }
                } catch (e: Throwable) {
                    XDLogger.e("catch an exception: $e")
                }
                // Returns true for the launcher activity even when extras are missing or parsing
                // threw, so parsing is attempted only once.
                return true
            }
        }
        return false
    }
    private fun isFcmMessage(bundle: Bundle): Boolean {
        return bundle.containsKey("google.message_id")
    }
}
