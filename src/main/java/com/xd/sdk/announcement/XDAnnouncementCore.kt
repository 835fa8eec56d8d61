/*
 * Builds announcement page URLs from the region's announcement host and opens them through
 * WebRequest, either as a visible page or as a no-UI page that reports an unread red-dot flag. One
 * lazily created instance serves both calls. Each call first drops rapid repeat clicks, then
 * requires the common SDK to be initialized. Both URLs carry the same optional serverCode, channel
 * and JSON extra query parameters taken from AnnouncementConfig.
 */
package com.xd.sdk.announcement

import android.app.Activity
import android.net.Uri

import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

/**
 * 公告核心逻辑实现类
 */
class XDAnnouncementCore private constructor(): IAnnouncementFeatures {

    companion object {
        /**
         * Created once on first access; SYNCHRONIZED makes concurrent first calls share the same
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDAnnouncementCore() }
    }

    /**
     * 打开公告页面
     */
    override fun openPage(
        activity: Activity,
        config: AnnouncementConfig?,
        callback: WebActionCallback?
    ) {
        // Returns silently when the anti-shake check fires; unlike requestUnread, an uninitialized
        // SDK also returns here without invoking the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if(!XDGCommon.isInitialized()) return

        // The path call replaces any path on the host, so the page name is built from the client
        // id and current language; for example, client id abc with lang en gives
        // r/xdsdk-ann-abc-en.html.
        val announcementHost = HostManager.getReplacedHost(ApiEndpoint.ANNOUNCEMENT.getByRegionType())
        val uri = Uri.parse(announcementHost)
        val builder = uri.buildUpon()
            .path("r/xdsdk-ann-${XDConfigManager.getInstance().getXDClientId()}-${Res.INSTANCE.lang}.html")
            // appendQueryParameter 函数会自己对传入的事进行编码一次。
            .appendQueryParameter("xdNav", "0")
            .appendQueryParameter("xdClose", "0")
            .appendQueryParameter("language", Res.INSTANCE.lang)
            .appendQueryParameter("xdBgColor", "0000")
        // 业务服服务器代号
        config?.serverCode?.let {
            builder.appendQueryParameter("serverCode", it)
        }

        // 渠道标识。 如果需要自定义
        config?.channel?.let {
            builder.appendQueryParameter("channel", it)
        }
        // 业务方自定义数据字段（可选）
        // 最后在json转输的时候尝试在编码一次即可
        config?.extra?.let {
            // If serializing extra to JSON throws, the exception is swallowed and the URL is built
            // without extra.
            runCatching {
                builder.appendQueryParameter("extra", GsonUtils.obj2Json(it))
            }
        }

        val finalUrl = builder.toString()

        WebRequest.openWebPage(
            WebParams.newBuilder()
                .activity(activity)
                .url(finalUrl)
                .build(),
            callback
        )
    }

    /**
     * 请求公告页面未读状态
     */
    override fun requestUnread(
        activity: Activity,
        config: AnnouncementConfig?,
        callback: Callback<Boolean>?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if(!XDGCommon.isInitialized()){
            // Unlike openPage, the caller is told of the failure with false and a not-initialized
            // error.
            callback?.onCallback(false, XDGError.notInitError())
            return
        }

        val announcementUnreadHost = HostManager.getReplacedHost(ApiEndpoint.ANNOUNCEMENT.getByRegionType())
        val uri = Uri.parse(announcementUnreadHost)
        val builder = uri.buildUpon()
            .path("r/xdsdk-ann-rd-${XDConfigManager.getInstance().getXDClientId()}.html")
            .appendQueryParameter("xdNoUI","1")

        // 业务服服务器代号
        config?.serverCode?.let {
            builder.appendQueryParameter("serverCode", it)
        }

        // 渠道标识。 如果需要自定义
        config?.channel?.let {
            builder.appendQueryParameter("channel", it)
        }

        // 业务方自定义数据字段（可选）
        // 最后在json转输的时候尝试在编码一次即可
        config?.extra?.let {
            runCatching {
                builder.appendQueryParameter("extra", GsonUtils.obj2Json(it))
            }
        }

        val finalUrl = builder.toString()

        WebRequest.openWebPage(
            WebParams.newBuilder()
                .activity(activity)
                .url(finalUrl)
                .build()
        ){ code, msg ->
            // 提前判定code是否正确，如果正确的话进行后续操作，错误的话直接不用考虑多余数据了
            if(code == 0){
                val valueData = msg?.get("hasRedDot")
                // Only a Boolean hasRedDot is passed on; a missing or non-Boolean value falls
                // through to error 60001, which carries the page's reason string when one is
                // present.
                val hasRedDot = valueData as? Boolean
                // 回调结果
                if(hasRedDot != null) {
                    callback?.onCallback(hasRedDot, null)
                    return@openWebPage
                }else{
                    val valueDataReason = msg?.get("reason")
                    val reason = valueDataReason as? String
                    val valueReason = if(reason == null) null else "公告红点请求被中断：${reason}"
                    callback?.onCallback(false,
                        XDGError(60001,
                            valueReason?:"公告红点请求未返回有效结果")
                    )
                }
            }
        }
    }
}
