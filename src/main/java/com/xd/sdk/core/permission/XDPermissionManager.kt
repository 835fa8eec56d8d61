/*
 * Checks, requests and explains runtime permissions, and can open the app's system settings page.
 * requestPermissions first uses checkPermissions to find denied entries. If none are denied, it
 * reports success at once without a dialog. Otherwise it delegates to launchRequest and turns the
 * raw per-permission results into granted and denied lists for the PermissionResultCallback.
 */
package com.xd.sdk.core.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.xd.sdk.core.log.XDLogger

/**
 * 权限申请工具类
 *
 * 涵盖常用权限申请申请功能
 *
 * <sup><sup><sup>Tip : </sup></sup></sup>使用工具类时请优先考虑是否可以传入[Activity]作为参数
 */
object XDPermissionManager {

    private const val TAG = "XDPermissionManager"

    /**
     * 是否已授予权限
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 是否已授予所有权限
     */
    @JvmStatic
    fun areAllPermissionsGranted(
        context: Context,
        permissions: Array<String>
    ): Boolean {
        // An empty denied list means every permission is granted; an empty input array therefore
        // also yields true.
        return checkPermissions(context, permissions).isEmpty()
    }

    /**
     * 检查授予状态，返回没有被授予的权限列表
     */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): List<String> {
        val deniedPermissions = mutableListOf<String>()
        permissions.forEach { permission ->
            if (!checkPermission(context, permission)) deniedPermissions.add(permission)
        }
        return deniedPermissions
    }

    @JvmStatic
    fun openAppSettings(context: Context) {
        runCatching {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package URI points at this app's own details page; any failure in building
                // or starting the intent is logged, not thrown.
                data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(this)
            }
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }

    /**
     * 权限申请方法
     * @param [activity] 从[activity]申请权限
     * @param [permission] 申请列表
     * @param [callback] 申请结果回调
     */
    @JvmStatic
    fun requestPermission(
        activity: Activity,
        permission: String,
        callback: PermissionResultCallback
    ) = requestPermissions(activity, arrayOf(permission), callback)

    /**
     * 批量权限申请方法
     * @param [activity] 从[activity]申请权限
     * @param [permissions] 申请列表
     * @param [callback] 申请结果回调
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionResultCallback
    ) {
        val denied = checkPermissions(activity, permissions)
        if (denied.isEmpty()) {
            // Every permission is already granted, so the full input list is reported as granted
            // and no dialog is shown.
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }

        // The whole array is requested again, including permissions that are already granted.
        activity.launchRequest(permissions) { requested, grantResults ->
            val granted = mutableListOf<String>()
            val notGranted = mutableListOf<String>()
            var grantedAll = true
            // An empty grantResults array marks every permission as not granted. Example:
            // requesting [CAMERA, LOCATION] with results [GRANTED, DENIED] gives granted [CAMERA],
            // denied [LOCATION] and allGranted false.
            requested.forEachIndexed { index, perm ->
                if (grantResults.isEmpty() || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(perm)
                    grantedAll = false
                } else {
                    granted.add(perm)
                }
            }

            callback.onResult(grantedAll, granted, notGranted)
        }
    }

    /**
     * 是否需要在申请权限时主动显示提示
     */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }
}
