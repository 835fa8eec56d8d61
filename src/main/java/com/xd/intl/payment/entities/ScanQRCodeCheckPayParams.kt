/*
 * Extends the check-pay parameters with a sub-channel code. Every other constructor argument is
 * passed unchanged to CheckPayParams in the same order.
 */
package com.xd.intl.payment.entities

internal class ScanQRCodeCheckPayParams(
    appRoleId: String?,
    appServerId: String?,
    channelType: Int,
    currency: String?,
    orderType: Int,
    outTradeNo: String?,
    paymentType: Int,
    productId: String?,
    remark: String?,
    userId: String?,
    refundTradeNo: String?,
    eventSessionId: String?,
    price: String?,
    priceAmountMicros: String?,
    subChannelCode: String?
) : CheckPayParams(
    appRoleId,
    appServerId,
    channelType,
    currency,
    orderType,
    outTradeNo,
    paymentType,
    productId,
    remark,
    userId,
    refundTradeNo,
    eventSessionId,
    price,
    priceAmountMicros
) {

    /**
     * Stored only on this subclass, so a caller holding a CheckPayParams reference must cast to
     * read it. Null is allowed.
     */
    val subChannelCode: String? = subChannelCode
}
