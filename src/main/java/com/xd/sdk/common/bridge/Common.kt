/*
 * Defines the contract that the bridge forwards to. It mirrors the bridge methods but takes
 * optional (String) -> Unit callbacks instead of IBridgeCallback. @Keep tells code shrinking to
 * keep it rather than remove or rename it.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
interface Common {
    fun setLanguage(langType: Int)
    fun initSDK(activity: Activity?, params: JSONObject?, callback: ((String) -> Unit)?)
    fun customerId(customerId: String?)
    fun openWebPage(activity: Activity?, url: String?, callback: ((String) -> Unit)?)
    fun preloadWebPage(activity: Activity?, url: String?)
    @Throws(JSONException::class)
    fun trackRole(trackRole: JSONObject?)
    fun storeReview(activity: Activity?)
    fun trackEvent(eventName: String?, properties: String?)
}
