package com.xd.sdk.payment.entities

import java.io.Serializable

/**
 * 二维码支付信息
 */
data class ScanQRCodePayInfo(
    val payType: String,
    val payUrl: String,
    val tradeNo: String,
    val pollingTime: Int,
    val nowTime: Long,
    val timeExpire: Long,
    val amount: Double
) : Serializable
