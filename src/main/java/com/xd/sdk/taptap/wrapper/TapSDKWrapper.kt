/*
 * Routes TapTap SDK calls through one ITapSdkFeature implementation, picked lazily on first use by
 * whether a TapCommon class can be loaded. Most methods pass their arguments straight to that
 * implementation and return its result. The exceptions are isRunInCloud and isRunInSandbox, which
 * only inspect the device and JVM properties. init stores the configured OAID key, and trackUserId
 * later reads it to add the current TDID to the extras. That makes init a precondition for the
 * TDID merge.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.xd.sdk.taptap.wrapper.impl.TapSdk3Impl
import com.xd.sdk.taptap.wrapper.impl.TapSdk4Impl
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

object TapSDKWrapper {

    /**
     * When the configured OAID key equals either of these values, trackUserId leaves the TDID out
     * of the extras.
     */
    const val DEFAULT_TDID_KEY = "device_id4"
    const val IGNORE_KEY = "be_ignore"

    /**
     * Stays null until init runs, so a trackUserId call made before init never adds the TDID.
     */
    private var themisOAIDKey: String? = null
    const val DEFAULT_TIME_OUT = 5000L

    /**
     * If TapCommon loads and TapSdk3Impl constructs, the 3.x implementation is used; any throwable
     * in either step falls back to TapSdk4Impl.
     */
    private val impl: ITapSdkFeature by lazy {
        kotlin.runCatching {
            // 根据项目内是否有 TdsCommon 来判定SDK版本
            Class.forName("com.tds.common.TapCommon")
            TapSdk3Impl()
        }.getOrDefault(TapSdk4Impl())
    }

    /**
     * TdSDK初始化
     */
    fun init(activity: Activity, config: Config) {
        // The first access to impl here triggers the lazy selection; the key below is stored only
        // if impl.init returns normally.
        impl.init(activity, config)
        themisOAIDKey = config.themisOAIDKey
    }

    /**
     * 使用 TapTap 登陆
     */
    fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper,
    ) {
        impl.login(activity, permissions, options, callbackWrapper)
    }

    /** 本地是否有 TapTap 登陆后的 AccessToken */
    fun isTokenActive(): Boolean {
        return impl.isTokenActive()
    }

    /** 使用WebView登陆 */
    fun isWebLogin(activity: Activity): Boolean {
        return impl.isWebLogin(activity)
    }

    fun checkPaymentLimit(activity: Activity, type: Int): Single<Boolean> {
        return impl.checkPaymentLimit(activity, type)
    }

    /** 退出TapTap登陆 */
    fun logout() {
        impl.logout()
    }

    /** 注册防沉迷回调 */
    fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        impl.registerAntiAddictionCallback(callback)
    }

    /** 启用防沉迷检测 */
    fun startAntiAddiction(
        activity: Activity,
        userId: String,
        onResult: (Result<Boolean>) -> Unit,
    ) {
        impl.startAntiAddiction(activity, userId, onResult)
    }

    /** 是否安装 TapTap */
    fun isAppInstalled(activity: Activity): Boolean {
        return impl.isTapTapInstalled(activity)
    }

    /** 分享消息 */
    fun share(activity: Activity, options: ShareOptions): ShareResultCode {
        return impl.share(activity, options)
    }

    /** 获取 TDID */
    val currentTdid: String?
        get() = impl.getCurrentTdid()

    /** 清理 WebView Cookie */
    fun clearWebAuthCookie(context: Context) {
        impl.clearWebAuthCookie(context)
    }

    fun getTapDBDeviceId(context: Context): String? {
        return impl.getTapDBDeviceId(context)
    }

    fun setupLanguage(language: LanguageWrapper) {
        impl.setupLanguage(language)
    }

    /** 退出防沉迷 */
    fun exitAntiAddiction() {
        impl.exitAntiAddiction()
    }

    fun fetchTdid(timeout: Long): Single<String> {
        return impl.fetchTdid(timeout)
    }

    fun isRunInCloud(): Boolean {
        val buildModel = Build.MODEL
        Log.i("XDLogger", "isRunInCloud result: $buildModel")
        // The match ignores case, so a model such as "TapTap-Cloud" returns true.
        return buildModel.lowercase(Locale.getDefault()).contains("taptap")
    }

    fun isRunInSandbox(): Boolean {
        // Only the property's presence matters: any value, even "false", makes this return true.
        val sandbox = System.getProperties()["flag_running_in_sandbox"]?.toString()
        Log.i("XDLogger", "isRunInSandbox result: $sandbox")
        return sandbox != null
    }

    /**
     * TapTap SDK 上传用户数据
     *
     * @param userId 用户ID
     * @param customExtras 自定义上报字段
     */
    fun trackUserId(userId: String, customExtras: JSONObject? = null) {
        // Each read of currentTdid asks the implementation again, so this is the TDID as of this
        // call.
        val tdid = currentTdid
        val themisOaidKey = themisOAIDKey
        // When the caller passes extras, that same object receives the TDID, so the caller's JSON
        // is changed.
        var extras = customExtras ?: JSONObject()
        // For example, with key "oaid" and TDID "abc", extras gain {"oaid":"abc"}. A null, empty,
        // "device_id4" or "be_ignore" key, or a blank TDID, leaves them unchanged.
        if (
            !themisOaidKey.isNullOrEmpty()
            && themisOaidKey != DEFAULT_TDID_KEY
            && themisOaidKey != IGNORE_KEY
            && !tdid.isNullOrBlank()
        ) {
            try {
                extras.put(themisOaidKey, tdid)
            } catch (error: Throwable) {
                Log.w("XDLogger", "put tdid error: ${error.message}")
            }
        }
        impl.trackUserId(userId, extras)
    }

    /**
     * TapTap SDK 上传角色数据
     *
     * @param roleId 角色ID
     * @param roleName 角色名
     * @param roleLevel 角色等级
     * @param serverId 服务器ID
     */
    @Throws(JSONException::class)
    fun trackRole(
        roleId: String,
        roleName: String,
        roleLevel: Int,
        serverId: String,
    ) {
        // @Throws lets Java callers see that a JSONException may come from the implementation.
        impl.trackRole(roleId, roleName, roleLevel, serverId)
    }

    /**
     * TapTap SDK 自定义事件数据上报
     *
     * @param event 事件
     * @param data 数据
     */
    fun trackEvent(event: String, data: JSONObject? = null) {
        // A null data argument is forwarded unchanged rather than replaced by an empty object.
        impl.trackEvent(event, data)
    }
}
