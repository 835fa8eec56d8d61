/*
 * Exposes XDGCommon to a host bridge layer as flat, reflection-friendly entry points: companion
 * functions answer config and environment queries, and the instance methods implement Common. Each
 * instance method first checks its nullable arguments, then converts JSONObject or JSON-string
 * input into SDK types and forwards the call to XDGCommon. Results go back as JSON strings built
 * by GsonUtils, such as {"success":false,"message":"activity is null"}, so the caller only has to
 * parse text. @Keep stops R8/ProGuard from removing or renaming these members, so callers can find
 * them by name.
 */
package com.xd.sdk.common.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.tracker.aliyun.CommonLogger
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import org.json.JSONObject

@Keep
class CommonImpl : Common {

    companion object {

        @Keep
        @JvmStatic
        fun setTargetCountryOrRegion(countryOrRegion: String) {
            XDLogger.i(TAG, "BridgeCommon call setTargetCountryOrRegion: $countryOrRegion")
            EnvHelper.setTargetCountryOrRegion(countryOrRegion)
        }
        @Keep
        @JvmStatic
        fun setGameActivity(activity: Activity?) {
            XDLogger.i(TAG, "BridgeCommon call setGameActivity")
            // Any exception from registering the activity or reporting its launch URL is caught
            // and dropped, so this call never throws to the bridge.
            runCatching {
                if (activity != null) {
                    XDGBHelper.instance.setGameActivity(activity)
                }
                // Report the deep link the activity was launched with, if any
                activity?.intent?.data?.let { data ->
                    CommonLogger.getInstance().onHandleUrl(data.scheme, data.host)
                }
            }
        }
        @Keep
        @JvmStatic
        fun isCN(): Boolean {
            return XDConfigManager.getInstance().isRegionTypeCN
        }
        @Keep
        @JvmStatic
        fun getPackageType(): String {
            return XDConfigManager.getInstance().initPackageType.value
        }
        @Keep
        @JvmStatic
        fun buildRequestUrlString(url: String, timeout: Long): String {
            // The timeout is multiplied by 1000 before it is passed on, so 5 becomes 5000. A null
            // result becomes an empty string, so the caller always gets a non-null String.
            var newRequestUrl = CommonParameterManager.getInstance()
                .buildNewRequestUrlString(url, timeout * 1000)
            if (newRequestUrl == null) {
                newRequestUrl = ""
            }
            return newRequestUrl
        }
        @Keep
        @JvmStatic
        fun getTapSDKConfig(): String? {
            val tapConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig
            // The config is always wrapped under the key "tapsdk". When no config is loaded the
            // value is "" and the key is still present, e.g. {"tapsdk":""}.
            return GsonUtils.obj2Json(mapOf("tapsdk" to (tapConfig ?: "")))
        }
        @Keep
        @JvmStatic
        fun isInitialized(): Boolean {
            return XDGCommon.isInitialized()
        }
        @Keep
        @JvmStatic
        fun disableAgreementUI() {
            XDLogger.i(TAG, "BridgeCommon call disableAgreementUI")
            EnvHelper.setAgreementUIEnable(false)
        }
        private const val TAG = "BridgeCommon"
    }
    @Keep
    override fun initSDK(activity: Activity?, paramsValue: JSONObject?,  callback: ((String) -> Unit)?) {
        XDLogger.i(TAG, "initSDK")
        if (activity == null){
            callback?.invoke(GsonUtils.obj2Json(mapOf("success" to false,"message" to "activity is null")))
            return
        }
        val params = InitParams.Builder()
        paramsValue?.let {
            // JSONObject.optInt returns 0 when "lang" is missing or cannot be read as a number.
            params.setLanguage(it.optInt("lang"))
            // Only String values are accepted here; a number or any other JSON type for "channel"
            // becomes null.
            params.setChannelName(it.opt("channel").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            })
            params.setGamePhase(it.opt("gamePhase").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            })
            val packageType: String? = it.opt("packageType").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            }
            // The string is matched against each PackageType.value. An unknown value logs a
            // warning and leaves the builder's default in place. A missing key does nothing at
            // all.
            PackageType.values().firstOrNull { pt -> pt.value == packageType }?.let { pt ->
                params.setPackageType(pt)
            } ?: packageType?.let { pt ->
                XDLogger.w("BridgeCommon, unsupported packageType: $pt")
            }
            // dbProperties is applied only when it is a nested JSON object; a string holding JSON
            // is ignored.
            it.opt("dbProperties").let { value ->
                if (value is JSONObject) {
                    params.setDBProperties(value)
                }
            }
        }
        // The SDK's (success, message) result is re-encoded as a JSON string for the bridge
        // callback.
        XDGCommon.initSDK(activity, params.build()) { success, message ->
            callback?.invoke(
                GsonUtils.obj2Json(mapOf("success" to success,"message" to message))
            )
        }
    }
    @Keep
    override fun openWebPage(activity: Activity?, url: String?, callback: ((String) -> Unit)?) {
        if (activity == null) {
            callback?.invoke((GsonUtils.obj2Json(mapOf("success" to false,"message" to "activity is null"))))
            return
        }
        if (url.isNullOrEmpty()) {
            callback?.invoke((GsonUtils.obj2Json(mapOf("success" to false,"message" to "url is null or empty"))))
            return
        }
        // Each web page action is forwarded as JSON with the keys actionType and actionData.
        XDGCommon.openWebPage(activity, url) { actionType, actionData ->
            callback?.invoke(
                GsonUtils.obj2Json(mapOf("actionType" to actionType, "actionData" to actionData))
            )
        }
    }
    @Keep
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (activity == null) {
            XDLogger.e("preloadWebPage failed: activity is null")
            return
        }
        // url is forwarded as given, without the null or empty check that openWebPage performs.
        XDGCommon.preloadWebPage(activity,url)
    }
    @Keep
    override fun setLanguage(lang: Int) {
        XDGCommon.setLanguage(lang)
    }

    @Keep
    override fun customerId(customerId: String?) {
        // A null or empty id is only logged, and no callback reports the failure.
        if (customerId.isNullOrEmpty()){
            XDLogger.e("setAFCustomerId failed: customerId is null or empty")
        }else{
            XDGCommon.setAFCustomerId(customerId)
        }
    }

    @Keep
    override fun trackEvent(eventName: String?, propertiesJsonStr: String?) {
        if (eventName.isNullOrEmpty()) {
            XDLogger.e("trackEvent failed: eventName is null or empty")
            return
        }
        // Gson reads the string into Map<String, Any>, so JSON numbers come back as Double, e.g.
        // {"level":3} gives 3.0. Malformed JSON logs a warning and yields null properties.
        val properties: Map<String, Any>? = if (!propertiesJsonStr.isNullOrEmpty()) {
            val parsingResult: Result<Map<String, Any>> = runCatching {
                val mapType = object : TypeToken<Map<String, Any>>(){}.type
                val list: Map<String, Any> = GsonUtils.gson.fromJson(propertiesJsonStr, mapType)
                list
            }
            parsingResult.onFailure { e ->
                XDLogger.w("trackEventWithProperties no properties send due to error: ${e.message}")
            }
            if (parsingResult.isSuccess) {
                parsingResult.getOrNull()
            } else {
                null
            }
        } else {
            null
        }
        // The event is still tracked when properties is null, whether the input was absent or
        // failed to parse.
        XDGCommon.trackEvent(eventName, properties)
    }
    @Keep
    override fun trackRole(params: JSONObject?) {
        // With null params an empty RoleInfo is built and still sent to trackRole.
        val builder = RoleInfo.newBuilder()
        params?.let {
            builder.serverId = it.opt("serverId").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            }
            builder.roleId = it.opt("roleId").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            }
            builder.roleName = it.opt("roleName").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            }
            // A missing or non-numeric roleLevel becomes 0 through optInt.
            builder.roleLevel = it.optInt("roleLevel")
            builder.extra = it.opt("extra").let { value ->
                when (value) {
                    is String -> value
                    else -> null
                }
            }
        }
        XDGCommon.trackRole(builder.build())
    }
    @Keep
    override fun storeReview(activity: Activity?) {
        // A null activity is only logged, and no review flow starts.
        if (activity == null) {
            XDLogger.e("storeReview failed: activity is null")
            return
        }
        XDGCommon.storeReview(activity)
    }
}
