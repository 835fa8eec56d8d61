package com.xd.sdk.payment.entities

/**
 * 轮询扫码查询订单支付状态用到的参数类。
 */
class ScanQRCodeCheckPayParams (
    context: String?,
    merchantOrderNo: String?,
    sdkChannelType: Int,
    channelId: String?,
    paymentChannelId: Int,
    paymentAmount: String?,
    paymentType: Int,
    encCpPrivateInfo: String?,
    xdOrderId: String?,
    clientId: String?,
    currencyCode: String?,
    countryCode: String?,
    productInfo: String?,
    extraInfo: String?,
    val subChannelCode: String?,
) : CheckPayParams(
    context,
    merchantOrderNo,
    sdkChannelType,
    channelId,
    paymentChannelId,
    paymentAmount,
    paymentType,
    encCpPrivateInfo,
    xdOrderId,
    clientId,
    currencyCode,
    countryCode,
    productInfo,
    extraInfo,
)
