/*
 * Provides a headless fragment that issues a runtime permission request and hands the raw result
 * back through a one-shot callback. requestPermission stores the callback before calling
 * requestPermissions. onRequestPermissionsResult invokes that callback only for its own request
 * code, clears it, then removes the fragment from its manager.
 */
package com.xd.sdk.core.permission

import android.app.Fragment
import android.os.Build
import android.os.Bundle

/**
 * 权限申请辅助Fragment
 *
 * __注__：不需要从外部调用
 */
internal class PermissionResultFragment : Fragment() {

    private var callback: ((Array<out String>, IntArray) -> Unit)? = null

    /**
     * 申请权限
     */
    fun requestPermission(
        permissions: Array<String>,
        callback: ((Array<out String>, IntArray) -> Unit)? = null
    ) {
        this.callback = callback
        requestPermissions(permissions, PERMISSION_REQUEST_CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the stored callback when the activity is recreated while
        // the system permission dialog is showing.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_REQUEST_CODE == requestCode) {
            callback?.invoke(permissions, grantResults)
            callback = null

            //申请成功或业务不再需要此，完成后Fragment作为临时存在，移除Fragment
            fragmentManager?.beginTransaction()?.run {
                remove(this@PermissionResultFragment)
                // commitNowAllowingStateLoss exists only from API 24 (N); older versions fall back
                // to the asynchronous commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    commitNowAllowingStateLoss()
                } else {
                    commitAllowingStateLoss()
                }
            }
        }
    }

    companion object {
        private const val PERMISSION_REQUEST_CODE = 100

        const val TAG = "com.xd.sdk.PermissionResultFragment"
    }
}
