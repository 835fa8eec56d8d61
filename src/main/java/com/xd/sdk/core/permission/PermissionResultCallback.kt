package com.xd.sdk.core.permission

/**
 * 权限回调
 * @param [allGranted] 是否所有权限均已授予
 * @param [granted] 已授予的权限列表
 * @param [denied] 未授予的权限列表
 */
fun interface PermissionResultCallback {
    /**
     * allGranted is true exactly when denied is empty.
     */
    fun onResult(allGranted: Boolean, granted: List<String>, denied: List<String>)
}
