package com.xd.sdk.payment.entities

/**
 * 补单参数
 */
data class UploadCertificateParams(
    val outTradeNo: String,
    val productId: String,
    val rawCallback: String,
    val tradeNo: String,
    val bankTradeNo: String,
    val orderType: Int,
    val serverId: String,
    val roleId: String,
    val gameExt: String,
    val channelType: Int = 2,
    val paymentType: Int = 0
)
