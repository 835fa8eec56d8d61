/*
 * Declares what a TapTap SDK integration must provide: setup, device id, anti-addiction, login,
 * sharing and event tracking. Asynchronous results arrive in three ways. fetchTdid and
 * checkPaymentLimit return an RxJava Single, startAntiAddiction reports through a Result lambda,
 * and login and anti-addiction events use callback interfaces. The remaining methods return
 * directly. The interface itself enforces no call order.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.content.Context
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject

interface ITapSdkFeature {

    fun init(activity: Activity, config: Config)

    fun setupLanguage(languageWrapper: LanguageWrapper)

    fun getCurrentTdid(): String?

    fun fetchTdid(timeoutMs: Long): Single<String>

    fun registerAntiAddictionCallback(callback: AntiAddictionCallback)

    fun startAntiAddiction(activity: Activity, userId: String, callback: (Result<Boolean>) -> Unit)

    fun checkPaymentLimit(activity: Activity, price: Int): Single<Boolean>

    fun exitAntiAddiction()

    fun login(activity: Activity, permissions: Array<String>, options: LoginOptions, callback: LoginCallbackWrapper)

    fun logout()

    fun isWebLogin(activity: Activity): Boolean

    fun isTapTapInstalled(activity: Activity): Boolean

    fun clearWebAuthCookie(context: Context)

    fun share(activity: Activity, options: ShareOptions): ShareResultCode

    fun isTokenActive(): Boolean

    fun trackEvent(eventName: String, properties: JSONObject?)

    @Throws(JSONException::class)
    fun trackRole(type: String, name: String, level: Int, server: String)

    fun trackUserId(userId: String, properties: JSONObject?)

    fun getTapDBDeviceId(context: Context): String?
}
