// Stand-in for the maker's Douyin game-business wrapper module, which the first commit lacks:
// XDGBHelper calls it.
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback

/**
 * Douyin game-business (CPS) wrapper: init with the app id, then the active / login / register
 * reports, which are logged. A report before a successful init throws IllegalStateException, so
 * callers can tell it was not made.
 */
object DYGBSDKHelper {
    private const val TAG = "DYGBSDKHelper"

    private var appId: String? = null

    @Volatile
    private var initialized = false

    /** The stand-in keeps neither the context nor the activity. */
    fun onCreate(applicationContext: Context) {
    }

    fun setGameActivity(activity: Activity) {
    }

    fun init(activity: Activity, appId: String?, callback: IInitResultCallback) {
        if (appId.isNullOrEmpty()) {
            callback.onResult(Result.failure(IllegalArgumentException("Douyin GB appId is empty")))
            return
        }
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
        Log.i(TAG, "report $event (appId: $appId)")
    }
}
