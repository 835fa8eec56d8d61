package com.xd.sdk.sharing.base

import android.app.Activity
import com.xd.sdk.sharing.callback.InternalCallback

/**
 * 分享模块基础接口
 */
interface IShare {
    /**
     * 调起分享
     * @param activity 分享的所在activity
     * @param shareParam 要分享的参数类
     * @param callback 分享是否成功的回调，返回参数为错误码+错误信息
     */
    fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)
}
