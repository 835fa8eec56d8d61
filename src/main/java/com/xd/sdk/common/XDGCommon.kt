/*
 * Exposes the common features as static entry points that all forward to the shared
 * XDCommonCore.instance. Nullable arguments are normalized before forwarding: a null URL becomes
 * an empty string, a null role becomes a default-built RoleInfo, and a null event map becomes an
 * empty map. @JvmStatic lets Java callers invoke each method directly on XDGCommon.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import org.json.JSONException

/**
 * 公共功能入口
 *
 */
object XDGCommon {

    /**
     * Returns a fixed literal that holds both the version name and the version code.
     */
    @JvmStatic
    fun getSDKVersionName(): String = "7.7.3 ( 7070300 )"

    /**
     * 初始化 SDK
     */
    @JvmStatic
    @JvmOverloads
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        XDCommonCore.instance.initSDK(activity, initParams, callback)
    }

    /**
     * 检测SDK是否已经初始化完成
     *
     * @return true：初始化完成
     *         false：未初始化
     */
    @JvmStatic
    @JvmOverloads
    fun isInitialized(): Boolean = XDCommonCore.instance.isInitialized()

    /**
     * 打开Web窗口
     *
     * @activity 当前Activity
     * @url 指定打开的网页地址
     * @callback 关闭网页回调
     */
    @JvmStatic
    @JvmOverloads
    fun openWebPage(activity: Activity, url: String?, callback: WebActionCallback?) {
        // Substituting an empty string means a non-null URL is always passed to the core.
        XDCommonCore.instance.openWebPage(activity, url ?: "", callback)
    }

    /**
     * 预先加载Web指定地址，不会展示，为了在调OpenWeb时会更快
     *
     * @activity 当前Activity
     * @url 指定打开的网页地址
     */
    @JvmStatic
    @JvmOverloads
    fun preloadWebPage(activity: Activity, url: String?) {
        XDCommonCore.instance.preloadWebPage(activity, url ?: "")
    }

    /**
     * 设置AppsFlyer CustomerId
     *
     * @customerId 客户ID
     */
    @JvmStatic
    fun setAFCustomerId(customerId: String) {
        XDCommonCore.instance.setAFCustomerId(customerId)
    }

    /**
     * 设置 Language
     *
     * @language 设置语言
     */
    @JvmStatic
    fun setLanguage(language: Int) {
        XDCommonCore.instance.setLanguage(language)
    }

    /**
     * 弹出应用评价
     *
     * @context 当前Activity
     */
    @JvmStatic
    @JvmOverloads
    fun storeReview(context: Context) {
        XDCommonCore.instance.storeReview(context)
    }

    /**
     * 上报角色信息
     *
     * @properties 角色信息
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun trackRole(properties: RoleInfo?) {
        // A null role still reaches the core, as a RoleInfo built from an untouched builder, so a
        // JSONException is still possible.
        XDCommonCore.instance.trackRole(properties ?: RoleInfo.newBuilder().build())
    }

    /**
     * 上报自定义事件
     *
     * @eventName 事件名
     * @properties 事件参数
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, map: Map<String, Any>? = null) {
        // Together with @JvmOverloads, the null default gives Java a trackEvent(eventName)
        // overload. A missing map arrives at the core as an empty map.
        XDCommonCore.instance.trackEvent(eventName, map ?: emptyMap())
    }

}
