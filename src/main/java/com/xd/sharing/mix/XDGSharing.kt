package com.xd.sharing.mix

import android.app.Activity

import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.SharePlatformType
import com.xd.sharing.mix.callback.XDGShareCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

/**
 * @Description: XDGSharing
 */
object XDGSharing {
    /**
     * APP是否安装
     * @param activity Activity?
     * @param sharePlatformType SharePlatformType
     * @return Boolean
     */
    @JvmStatic
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        // Any activity, including null, is passed straight to ShareInternalUtility with the target
        // platform.
        return ShareInternalUtility.isAppInstalled(activity, sharePlatformType)
    }

    /**
     * 分享
     * @param activity Activity?
     * @param param ISharePlatformParam
     * @param shareCallback XDGShareCallback?
     */
    @JvmStatic
    fun share(activity: Activity?, param: ISharePlatformParam, shareCallback: XDGShareCallback?) {
        // The activity and callback may be null here; both are forwarded unchanged to
        // ShareManager.
        ShareManager.getInstance().share(activity, param, shareCallback)
    }
}
