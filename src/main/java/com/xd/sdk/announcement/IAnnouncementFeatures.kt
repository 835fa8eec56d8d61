/*
 * Declares the two announcement operations: opening the page, and asking whether it has unread
 * content. Each takes an Activity, an optional config and an optional callback.
 */
package com.xd.sdk.announcement

import android.app.Activity

import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback

interface IAnnouncementFeatures {

    /**
     * 打开公告页面
     */
    fun openPage(activity: Activity, config: AnnouncementConfig?, callback: WebActionCallback?)

    /**
     * 请求公告页面未读状态
     */
    fun requestUnread(activity: Activity, config: AnnouncementConfig?, callback: Callback<Boolean>?)
}
