package com.xd.intl.account.utils

// 授权登录参数
data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionDescription: String?,
    // 是否支持展示描述，默认支持
    val isSupportShowDescription: Boolean = true,
    // 是否使权限可勾选 默认都可勾选
    val isEnable: Boolean = true,
    // 是否选中
    var isSelected: Boolean = true
)
