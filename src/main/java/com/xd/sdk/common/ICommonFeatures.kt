/*
 * Declares the contract for the common SDK operations: initialization and its status check,
 * opening and preloading web pages, customer id, language, store review, and event and role
 * tracking.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import org.json.JSONException

interface ICommonFeatures {
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?)

    fun isInitialized(): Boolean

    fun openWebPage(activity: Activity, url: String, callback: WebActionCallback?)

    fun preloadWebPage(activity: Activity, url: String)

    fun setAFCustomerId(id: String)

    fun setLanguage(language: Int)

    fun storeReview(context: Context)

    fun trackEvent(eventName: String, map: Map<String, Any>?)

    /**
     * Callers must be ready for a JSONException from any implementation of trackRole.
     */
    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo)
}
