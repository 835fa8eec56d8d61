package com.xd.sdk.account.entity

/**
 * Description:  注销账号 冷静期 提示
 */
data class CancellationCoolingOffPeriodTips(
        val title: String?,
        val content: String?,
        val negativeButton: String?,
        val positiveButton: String?
)
