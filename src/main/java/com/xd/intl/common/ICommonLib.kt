package com.xd.intl.common

import android.app.Activity
import com.xd.sdk.common.XDConfig
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.IExitCallback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGCaptchaResultCallback
import com.xd.sdk.common.callback.XDGInitCallback

/**
 * Common SDK contract. Almost every parameter is nullable, so implementations must accept a null
 * activity, config, url or callback.
 */
interface ICommonLib {

    /**
     * 具体SDK或渠道SDK调用通用初始化
     *
     * @param activity 当前Activity上下文
     * @param callback 初始化接口回调
     */
    fun init(activity: Activity?, callback: XDGInitCallback?)

    /**
     * Same role as init, but the caller supplies the XDConfig, which may itself be null.
     */
    fun initWithConfig(activity: Activity?, xdConfig: XDConfig?, callback: XDGInitCallback?)

    /**
     * 是否已初始化
     *
     * @return true -> 已初始化；false -> 未初始化
     */
    fun isInitialized(): Boolean

    /**
     * 设置执行游戏退出流程的回调接口
     *
     * @param exitCallback 退出回调接口
     */
    fun setExitHandler(exitCallback: IExitCallback?)

    /**
     * 获取当前地区信息
     *
     * @param callback 回调接口
     */
    fun getRegionInfo(callback: Callback<XDGRegionInfo>?)

    /**
     * 显示协议详情
     * url 协议链接
     */
    fun showDetailAgreement(url: String?)

    /**
     * 提交商店评价
     */
    fun storeReview()

    /**
     * Reports server and role identifiers. Each of the three may be null.
     */
    fun report(serverId: String?, roleId: String?, roleName: String?)

    /**
     * 成就打点上报
     */
    fun trackAchievement()

    /**
     * 角色数据采集
     * @param serverId
     * @param roleId
     * @param roleName
     * @param level
     */
    fun trackRole(serverId: String?, roleId: String?, roleName: String?, level: Int)

    /**
     * 自定义事件打点
     * @param eventName
     * @param eventsMap
     */
    fun trackEvent(eventName: String?, eventsMap: Map<String, Any>)

    /**
     * 自定义事件打点
     * @param eventName
     */
    fun trackEvent(eventName: String?)

    /**
     * 上报用户id
     * @param userId
     */
    fun trackUser(userId: String?)

    /**
     * 上报用户id
     */
    fun trackUser()

    /**
     * Appsflyer 打点设备Id
     *
     * @param customerId
     */
    fun setAFCustomerId(customerId: String?)

    /**
     * 游戏内预加载网页地址
     * @param activity
     * @param url
     */
    fun preloadWebPage(activity: Activity?, url: String?)

    /**
     * 游戏内打开网页地址
     * @param activity
     * @param url
     */
    fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?)

    /**
     * 完成教程打点上报
     */
    fun eventCompletedTutorial()

    /**
     * 创建角色打点上报
     */
    fun eventCreateRole()

    /**
     * 设置游戏语言
     * @param lang 语言id
     */
    fun setLanguage(lang: Int)

    /**
     * Starts captcha validation for sceneId. The result type is XDGCaptchaResultCallback, and the
     * callback may be null.
     */
    fun validateWithCaptcha(activity: Activity?, sceneId: String?, callback: XDGCaptchaResultCallback?)
}
