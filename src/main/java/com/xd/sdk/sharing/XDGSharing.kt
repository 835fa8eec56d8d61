/*
 * Public entry point for sharing. The installation check goes straight to ShareInternalUtility.
 * share first requires XDGCommon to be initialized and then hands the request to the ShareManager
 * singleton.
 */
package com.xd.sdk.sharing

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareConstants.Code.CODE_SHARE_FAILED
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.callback.XDGShareCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

object XDGSharing {
    /**
     * 分享组件是否在本设备有已安装的App
     * @param sharePlatformType 分享到的指定平台
     * @return 是否已安装
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

    /**
     * 分享一条内容
     * @param param 要分享的参数类
     * @param callback 分享是否成功的回调，返回参数为错误码+错误信息
     */
    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, callback: XDGShareCallback?) {
        // Before initialization the callback receives CODE_SHARE_FAILED and ShareManager is never
        // reached. With a null callback the call does nothing.
        if (!XDGCommon.isInitialized()) {
            callback?.onFailed(CODE_SHARE_FAILED, "SDK has not been initialized yet. Please initialize it first.")
            return
        }
        ShareManager.getInstance().share(activity, param, callback)
    }
}
