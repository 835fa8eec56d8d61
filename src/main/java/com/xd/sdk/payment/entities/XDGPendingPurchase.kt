package com.xd.sdk.payment.entities

/**
 * 待处理订单
 */
data class XDGPendingPurchase(
    val purchaseToken: String?,
    val productId: String?
)
