/*
 * Registers third-party analytics trackers and exposes AppsFlyer and Firebase identifiers. init
 * reads the XD config: a non-empty AppsFlyer dev key adds an AppsFlyer tracker, and enableTrack
 * equal to true adds a Firebase tracker and starts fetching the Firebase app instance id, which is
 * cached in firebaseAppInstanceId once the task succeeds. One shared instance is created lazily in
 * the companion object.
 */
package com.xd.thrid.track

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.log.XDLogger

class XDThirdTrackCore {
    private var enableAppsFlyer: Boolean = false

    private var enableFirebase: Boolean = false

    private var firebaseAppInstanceId: String? = null

    fun init(context: Context) {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        val appsflyerDevKey = xdConfig?.appsFlyerConfig?.devKey.takeIf { !it.isNullOrEmpty() }
        if (appsflyerDevKey != null) {
            enableAppsFlyer = true
            EventTrackerManager.addTracker(AppsflyerEventTracker(context, appsflyerDevKey))
        }
        val enableFirebaseTrack = xdConfig?.firebaseConfig?.enableTrack
        if (enableFirebaseTrack == true) {
            enableFirebase = true
            EventTrackerManager.addTracker(FirebaseEventTracker())
            fetchFirebaseAppInstanceId(context)
        }
    }

    fun setAppsflyerCustomerId(customerUserId: String) {
        runCatching {
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId)
        }.onFailure {
            XDLogger.w("setCustomerUserId failed: ${it.message}")
        }
    }

    fun getAppsflyerUID(context: Context): String {
        // Yields an empty string when the call throws or returns null.
        return runCatching { AppsFlyerLib.getInstance().getAppsFlyerUID(context) }
            .onFailure { XDLogger.w("getAppsFlyerUID failed: ${it.message}") }
            .getOrNull()
            .orEmpty()
    }


    fun getFirebaseAppInstanceId(context: Context): String {
        // The fetch finishes asynchronously, so the call that starts it still returns an empty
        // string, and later calls get the id once the listener has run.
        if (firebaseAppInstanceId == null) {
            fetchFirebaseAppInstanceId(context)
        }
        return firebaseAppInstanceId.orEmpty()
    }





    private fun fetchFirebaseAppInstanceId(context: Context) {
        // Errors are logged, not rethrown, and a failed task leaves the cached id null, so the
        // next getter call fetches again.
        runCatching {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val instanceIdTask = firebaseAnalytics.appInstanceId
            instanceIdTask.addOnSuccessListener { id ->
                firebaseAppInstanceId = id
            }
        }.onFailure {
            XDLogger.w("fetchFirebaseAppInstanceId failed: ${it.message}")
        }
    }


    companion object {
        val instance: XDThirdTrackCore by lazy { XDThirdTrackCore() }
    }
}
