/*
 * Closed set of checkout payment options, each carrying a payType and a channel string. The QR
 * variants share payType with their app counterparts and differ only in channel; for example,
 * AlipayQr sends payType Alipay with channel Alipay_qr.
 */
package com.xd.sdk.payment.ui.checkout.model

sealed class DisplayType(
    val payType: String,
    val channel: String,
) {

    /** 云闪付快捷支付 */
    object CloudQuickPay : DisplayType(
        payType = "CloudQuickPay",
        channel = "CloudQuickPay",
    )

    /** 支付宝 */
    object Alipay : DisplayType(
        payType = "Alipay",
        channel = "Alipay",
    )

    /** 微信支付 */
    object WeChatPay : DisplayType(
        payType = "WeChatPay",
        channel = "WeChatPay",
    )

    /** 支付宝扫码 */
    object AlipayQr : DisplayType(
        payType = "Alipay",
        channel = "Alipay_qr",
    )

    /** 微信支付扫码 */
    object WeChatPayQr : DisplayType(
        payType = "WeChatPay",
        channel = "WeChatPay_qr",
    )
}
