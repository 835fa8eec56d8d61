/*
 * Describes one order awaiting reissue: identifiers, currency and refund amount may be null, but
 * supplyStatus and platform cannot.
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrderDto(
    // 基本信息
    val tradeNo: String?,
    val productId: String?,
    val currency: String?,
    val outTradeNo: String?,
    val bankTradeNo: String?,
    val refundAmount: Double?,
    val channelId: String?,
    val channelType: String?,

    val supplyStatus: Int,
    val platform: Int,
)
