/*
 * Reports whether the WeChat package is installed by asking PackageManager for its info;
 * getPackageInfo throws NameNotFoundException when the package is absent, and that maps to false.
 */
package com.xd.sdk.common.utils

import android.content.Context

/**
 * 微信相关工具类
 */
object WeChatUtils {

    /**
     * 是否安装了微信客户端
     */
    @JvmStatic
    fun isWeChatAppInstalled(context: Context): Boolean {
        try {
            if (context.packageManager.getPackageInfo("com.tencent.mm", 0) != null) {
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }
}
