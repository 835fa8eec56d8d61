package com.xd.intl.web.function

/**
 * webBridge 屏幕信息
 */
data class ScreenInfoData(
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
