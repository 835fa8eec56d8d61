/*
 * Maps a pay type string to a fixed payment channel descriptor through generateByPayType, the only
 * factory the companion provides. Exactly three strings are accepted, matched case-sensitively,
 * and each yields a preset channel type, name, sub-channel code and payment type.
 */
package com.xd.sdk.payment.entities

/**
 * 支付渠道对象
 * 通过 generateByPayType() 函数来生成
 */
data class PayChannelTypeBean(

    /** 支付渠道 */
    val channelType: Int,

    /** 支付渠道 Name */
    val channelName: String,

    /** 子渠道。例如：支付宝的生成二维码 */
    val subChannelCode: String?,

    /** 支付 type */
    val paymentType: Int
) {

    companion object {
        /**
         * 通过 PayType 转换，生成支付渠道对象
         * @param payType 支付类型
         */
        @JvmStatic
        fun generateByPayType(payType: String): PayChannelTypeBean {
            // WeChatPay and Alipay share channelType 13 and paymentType 1 and differ only in name
            // and subChannelCode. CloudQuickPay has no sub-channel. Any other string, including
            // different casing, throws IllegalArgumentException.
            return when (payType) {
                // 快速支付
                "CloudQuickPay" -> PayChannelTypeBean(
                    channelType = 21,
                    channelName = "CloudQuickPay",
                    subChannelCode = null,
                    paymentType = 3,
                )
                // 微信生成二维码
                "WeChatPay" -> PayChannelTypeBean(
                    channelType = 13,
                    channelName = "WeChatPay",
                    subChannelCode = "wx_pub_qr",
                    paymentType = 1,
                )
                // 支付宝生成二维码
                "Alipay" -> PayChannelTypeBean(
                    channelType = 13,
                    channelName = "Alipay",
                    subChannelCode = "alipay_qr",
                    paymentType = 1,
                )
                else -> throw IllegalArgumentException("Unknown pay type: $payType")
            }
        }

    }

}
