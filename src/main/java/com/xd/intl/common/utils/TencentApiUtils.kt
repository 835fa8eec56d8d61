/*
 * Forwards the permission-granted flag to the Tencent class, silently swallowing any Throwable it
 * raises.
 */
package com.xd.intl.common.utils

import com.tencent.tauth.Tencent

object TencentApiUtils {
    @JvmStatic
    fun setIsPermissionGranted(isPermissionGranted: Boolean) {
        try {
            Tencent.setIsPermissionGranted(isPermissionGranted)
        } catch (e: Throwable) {
        }
    }
}
