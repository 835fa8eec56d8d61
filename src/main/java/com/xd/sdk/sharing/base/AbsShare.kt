package com.xd.sdk.sharing.base

import android.app.Activity
import android.content.Intent
import com.xd.sdk.sharing.callback.InternalCallback

abstract class AbsShare : IShare {
    /**
     * 参数是否合法
     * @param activity 分享的所在activity
     * @param param 要分享的参数类
     * @param callback 分享是否成功的回调，返回参数为错误码+错误信息
     */
    abstract fun checkValid(activity: Activity, param: ISharePlatformParam, callback: InternalCallback): Boolean

    /**
     * 执行具体分享
     * @param activity 分享的所在activity
     * @param param 要分享的参数类
     * @param callback 分享是否成功的回调，返回参数为错误码+错误信息
     */
    abstract fun doShare(activity: Activity, param: ISharePlatformParam, callback: InternalCallback)

    /**
     * 接收分享界面的 Activity 返回结果
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * doShare runs only when checkValid returns true. Nothing is reported here on a false result,
     * so checkValid must signal its own failure through callback.
     */
    override fun share(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        if (checkValid(activity, shareParam, callback)) {
            doShare(activity, shareParam, callback)
        }
    }

    companion object {
        const val SHARE_BROADCAST_NAME = "com.xd.sharing.mix.share.broadcast"
    }
}
