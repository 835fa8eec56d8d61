package com.xd.sharing.mix.base

import android.app.Activity

import com.xd.sharing.mix.callback.InternalCallback

/**
 * @Description: 分享接口
 */
interface IShare {
    /**
     * 分享
     * @param activity Activity
     * @param shareParam ISharePlatformParam param
     * @param callback InternalCallback
     */
    fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)
}
