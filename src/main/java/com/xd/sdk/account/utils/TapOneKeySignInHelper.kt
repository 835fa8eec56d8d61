/*
 * Builds the TapTap sign-in permission scopes from XD configuration and turns them into
 * PermissionScopeConfig entries with fixed descriptions. It then pulls out the keys the user
 * selected.
 */
package com.xd.sdk.account.utils

import com.xd.sdk.common.utils.XDConfigManager

internal object TapOneKeySignInHelper {

    private const val SCOPE_BASIC_INFO = "basic_info"
    private const val SCOPE_PHONE = "phone"
    private const val SCOPE_PUBLIC_PROFILE = "public_profile"
    private const val SCOPE_USER_FRIENDS = "user_friends"

    /**
     * Descriptions for known scopes. basic_info has none, so it goes to the unknown-scope branch.
     */
    private val permissionConfig by lazy {
        mapOf(
            SCOPE_PUBLIC_PROFILE to "获得您的 TapTap 头像、昵称",
            SCOPE_PHONE to "获得您的 TapTap 手机号",
            SCOPE_USER_FRIENDS to "获得您的 TapTap 好友关系"
        )
    }


    /**
     * Uses arrayOf(public_profile) when the config, tapSdkConfig or permissionList is null, or
     * when the list is empty.
     */
    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> = XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList?.takeIf { it.isNotEmpty() }?.toTypedArray() ?: arrayOf(
        SCOPE_PUBLIC_PROFILE
    )

    /**
     * True only when the list is exactly basic_info; for example [basic_info, phone] gives false.
     */
    @JvmStatic
    fun isSingleBasicInfoPermission() =
        (getXDConfigTapPermissionList().size == 1 && getXDConfigTapPermissionList().contains(
            SCOPE_BASIC_INFO
        ))

    /**
     * public_profile gets isEnable = false, and other known scopes keep the defaults. Unknown
     * scopes get a null title and false as the third argument. Null scopes give null.
     */
    @JvmStatic
    fun getPermissionScopeConfigList(scopes: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? =
        scopes?.map { scope ->
            when {
                scope == SCOPE_PUBLIC_PROFILE -> PermissionScopeConfig(
                    permissionKey = scope,
                    permissionDescription = permissionConfig[scope],
                    isEnable = false
                )

                permissionConfig.containsKey(scope) -> PermissionScopeConfig(
                    permissionKey = scope,
                    permissionDescription = permissionConfig[scope]
                )

                else -> PermissionScopeConfig(scope, permissionConfig[scope], false)
            }
        }

    /**
     * Keeps the keys of selected entries in order. Null input gives null, and no selection gives
     * an empty array.
     */
    @JvmStatic
    fun getSelectedPermissionsArray(selectedPermissionsList: List<PermissionScopeConfig>?) = selectedPermissionsList?.filter { it.isSelected }?.map { it.permissionKey }?.toTypedArray()

}
