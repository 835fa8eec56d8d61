package com.xd.sdk.payment.entities

/**
 * 订单信息
 */
data class XDGOrderInfo(
    val gameOrderId: String,
    val productId: String,
    val serverId: String,
    val roleId: String,
    val extra: String
)
