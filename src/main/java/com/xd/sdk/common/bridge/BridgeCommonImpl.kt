/*
 * Implements the bridge service by delegating every call to one CommonImpl created with the
 * object. The only work done here is turning IBridgeCallback objects into Kotlin function
 * callbacks for initSDK and openWebPage. A null callback stays null, so the delegate then receives
 * no lambda.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONException
import org.json.JSONObject

class BridgeCommonImpl  : BridgeCommon {
    /**
     * Typed as the Common interface, so this class relies only on that contract.
     */
    private val _impl: Common = CommonImpl()

    override fun setLanguage(langType: Int) {
        _impl.setLanguage(langType)
    }

    override fun initSDK(
        activity: Activity?,
        params: JSONObject?,
        callback: IBridgeCallback?
    ) {
        // Forwards the result to the engine callback, if one was given
        val callbackLambda = callback?.let {
            { result: String ->
                it.onResult(result)
            }
        }

        _impl.initSDK(activity, params, callbackLambda)
    }

    override fun customerId(customerId: String?) {
        _impl.customerId(customerId)
    }

    override fun openWebPage(
        activity: Activity?,
        url: String?,
        callback: IBridgeCallback?
    ) {
        // Same adaptation as in initSDK: the result string is passed unchanged to onResult.
        val callbackLambda = callback?.let {
            { result: String ->
                it.onResult(result)
            }
        }

        _impl.openWebPage(activity, url, callbackLambda)
    }

    override fun preloadWebPage(activity: Activity?, url: String?) {
        _impl.preloadWebPage(activity, url)
    }

    /**
     * Repeats the interface's throws declaration, so Java callers of this class see JSONException
     * too.
     */
    @Throws(JSONException::class)
    override fun trackRole(trackRole: JSONObject?) {
        _impl.trackRole(trackRole)
    }

    override fun storeReview(activity: Activity?) {
        _impl.storeReview(activity)
    }

    override fun trackEvent(eventName: String?, properties: String?) {
        _impl.trackEvent(eventName, properties)
    }

}
