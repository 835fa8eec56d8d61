package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent

import com.xd.sharing.mix.callback.InternalCallback

/**
 * @Description: 分享实现基类
 */
abstract class AbsShare : IShare {
    /**
     * doShare runs only when checkValid returns true. A failed check must report through the
     * callback itself, because nothing here reports it.
     */
    override fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // 先校验分享参数是否合法
        if (checkValid(activity, shareParam, callback)) {
            doShare(activity, shareParam, callback)
        }
    }

    /**
     * 校验参数是否合法
     * @param activity Activity
     * @param shareParam ISharePlatformParam
     * @param callback InternalCallback
     * @return Boolean 参数合法返回ture
     */
    abstract fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean

    /**
     * start to share
     * @param activity Activity
     * @param shareParam ISharePlatformParam
     * @param callback InternalCallback
     */
    abstract fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)

    /**
     * 统一处理onActivityResult
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
