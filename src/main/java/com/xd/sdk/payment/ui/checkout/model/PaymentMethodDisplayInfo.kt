/*
 * Immutable model of one checkout payment row; useQrCode and isRecommend default to false.
 */
package com.xd.sdk.payment.ui.checkout.model

data class PaymentMethodDisplayInfo(
    /** 显示名称 */
    val displayName: String,

    /** 图标资源 ID */
    val icon: Int,

    /** 显示类型，用于区分支付渠道 */
    val displayType: DisplayType,

    /** 是否使用扫码 */
    val useQrCode: Boolean = false,

    /** 是否为推荐渠道 */
    val isRecommend: Boolean = false,
)
