/*
 * Public static entry point for announcements that rejects a null Activity and otherwise forwards
 * to the shared XDAnnouncementCore instance.
 */
package com.xd.sdk.announcement

import android.app.Activity

import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger

/**
 * 公告功能模块的入口类
 */
object XDGAnnouncement {

    /**
     * 打开公告页面
     */
    @JvmStatic
    fun openPage(activity: Activity?, config: AnnouncementConfig?, callback: WebActionCallback?) {
        if (activity == null) {
            XDLogger.e("openAnnouncementPage Failed: activity is null")
            // openPage has no failure channel here, so a null Activity is only logged.
            return
        }
        XDAnnouncementCore.instance.openPage(activity, config, callback)

    }

    /**
     * 请求公告页面未读状态
     */
    @JvmStatic
    fun requestUnread(activity: Activity?, config: AnnouncementConfig?, callback: Callback<Boolean>?) {
        if (activity == null) {
            XDLogger.e("requestAnnouncementUnread Failed: activity is null")
            // The callback gets false with error code 60020, so callers learn the request was not
            // made.
            callback?.onCallback(false, XDGError(60020, "activity is null"))
            return
        }
        XDAnnouncementCore.instance.requestUnread(activity, config, callback)
    }
}
