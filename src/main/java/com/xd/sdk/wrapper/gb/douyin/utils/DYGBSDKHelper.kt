package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import java.lang.ref.WeakReference

/**
 * Douyin game-business (CPS) wrapper: holds the app context, the game activity and the app id given
 * at init, and records the active / login / register reports made after init. A report before a
 * successful init throws IllegalStateException, so callers can tell it was not made.
 */
object DYGBSDKHelper {
    private const val TAG = "DYGBSDKHelper"

    private var appContext: Context? = null
    private var gameActivity: WeakReference<Activity>? = null
    private var appId: String? = null

    @Volatile
    private var initialized = false

    private val reportList = ArrayList<String>()

    fun onCreate(applicationContext: Context) {
        appContext = applicationContext.applicationContext ?: applicationContext
    }

    fun setGameActivity(activity: Activity) {
        gameActivity = WeakReference(activity)
    }

    fun init(activity: Activity, appId: String?, callback: IInitResultCallback) {
        if (appId.isNullOrEmpty()) {
            callback.onResult(Result.failure(IllegalArgumentException("Douyin GB appId is empty")))
            return
        }
        if (appContext == null) {
            onCreate(activity.applicationContext ?: activity)
        }
        setGameActivity(activity)
        this.appId = appId
        initialized = true
        Log.i(TAG, "init appId: $appId")
        callback.onResult(Result.success(true))
    }

    fun onGameActive() {
        report("active")
    }

    fun onLogin(userId: String) {
        report("login:$userId")
    }

    fun onRegister(userId: String) {
        report("register:$userId")
    }

    private fun report(event: String) {
        check(initialized) { "Douyin GB SDK is not initialized, $event not reported" }
        synchronized(reportList) { reportList.add(event) }
        Log.i(TAG, "report $event (appId: $appId)")
    }
}
