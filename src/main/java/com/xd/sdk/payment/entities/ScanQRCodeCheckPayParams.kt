package com.xd.sdk.payment.entities

/**
 * 轮询扫码查询订单支付状态用到的参数类。
 */
class ScanQRCodeCheckPayParams (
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
    val subChannelCode: String?,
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
    priceAmountMicros,
)
