/*
 * Passes the permission flag to the Tencent SDK and discards any exception the call throws, so a
 * failing or absent SDK never reaches the caller.
 */
package com.xd.sdk.common.utils

import com.tencent.tauth.Tencent

/**
 * 腾讯系SDK工具类
 */
object TencentApiUtils {

    /**
     * 设置是否允许SDK读取手机运营商信息、是否读取应用安装列表
     *
     * @param isGranted true——允许SDK读取相关信息，false——不允许SDK读取相关信息
     */
    @JvmStatic
    fun setIsPermissionGranted(isGranted: Boolean) {
        kotlin
            .runCatching {
                Tencent.setIsPermissionGranted(isGranted)
            }
    }
}
