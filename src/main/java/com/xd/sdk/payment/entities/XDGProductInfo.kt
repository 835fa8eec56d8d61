package com.xd.sdk.payment.entities

/**
 * 商品信息
 */
data class XDGProductInfo(
    val productId: String,
    val displayPrice: String,
    val title: String,
    val description: String
)
