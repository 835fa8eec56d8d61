package com.xd.sdk.support.bean

/**
 * 客服页面地址；isXD 为 true 时在 SDK 的网页中打开
 */
data class SupportBean(
    val url: String?,
    val isXD: Boolean
)
