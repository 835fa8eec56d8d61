/*
 * Declares the engine-facing service registered as XDGBridgeCommon, whose methods are exposed
 * under the names in their BridgeMethod annotations. Value parameters are tagged with a
 * BridgeParam key, while Activity and IBridgeCallback parameters carry no key. Only initSDK and
 * openWebPage take a callback for returning a string result.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONException
import org.json.JSONObject

@BridgeService("XDGBridgeCommon")
interface BridgeCommon : IBridgeService {
    @BridgeMethod("setLanguage")
    fun setLanguage(@BridgeParam("langType") langType: Int)

    @BridgeMethod("initSDK")
    fun initSDK(activity: Activity?,
                @BridgeParam("initSDK") params: JSONObject?,
                callback: IBridgeCallback?)

    @BridgeMethod("customerId")
    fun customerId(@BridgeParam("customerId") customerId: String?)

    @BridgeMethod("openWebPage")
    fun openWebPage(activity: Activity?,
                    @BridgeParam("openWebPage") url: String?,
                    callback: IBridgeCallback?)

    @BridgeMethod("preload")
    fun preloadWebPage(activity: Activity?, @BridgeParam("preload") url: String?)

    /**
     * Declared to throw JSONException, which Kotlin does not check but Java callers must catch or
     * declare.
     */
    @BridgeMethod("trackRole")
    @Throws(JSONException::class)
    fun trackRole(@BridgeParam("trackRole") trackRole: JSONObject?)

    @BridgeMethod("storeReview")
    fun storeReview(activity: Activity?)

    /**
     * Properties arrive as a plain string, unlike trackRole, which takes a JSONObject.
     */
    @BridgeMethod("trackEvent")
    fun trackEvent(@BridgeParam("eventName") eventName: String?, @BridgeParam(
        "properties") properties: String?)
}
