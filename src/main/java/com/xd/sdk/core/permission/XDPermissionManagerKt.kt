/*
 * Starts a permission request from an Activity by reusing the tagged PermissionResultFragment or
 * attaching a new one, then hands the request and its callback to that fragment.
 */
@file:JvmName("XDPermissionManagerKt")

package com.xd.sdk.core.permission

import android.app.Activity

/**
 * 启动权限申请
 */
internal fun Activity.launchRequest(
    permissions: Array<String>,
    callback: (Array<out String>, IntArray) -> Unit
) {
    var fragment =
        fragmentManager.findFragmentByTag(PermissionResultFragment.TAG) as? PermissionResultFragment
    if (null == fragment) { //申请权限
        fragment = PermissionResultFragment()
        fragmentManager.beginTransaction().add(
            fragment,
            PermissionResultFragment.TAG
        ).commitAllowingStateLoss()
        // Running pending transactions attaches the new fragment right away, so it can call
        // requestPermissions immediately.
        fragmentManager.executePendingTransactions()
    }
    fragment.requestPermission(permissions, callback)
}
