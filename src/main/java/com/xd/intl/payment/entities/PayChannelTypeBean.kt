/*
 * Builds the channel type, channel name and sub-channel code for a QR-code pay type given by name.
 */
package com.xd.intl.payment.entities

import kotlin.jvm.JvmStatic

internal data class PayChannelTypeBean(
    val channelType: Int,
    val channelName: String,
    val subChannelCode: String
) {

    companion object {
        @JvmStatic
        fun generateByPayType(payType: String) =
            when (payType) {
                "Alipay" -> PayChannelTypeBean(
                    13,
                    "Alipay",
                    "alipay_qr"
                )

                "WeChatPay" -> PayChannelTypeBean(
                    13,
                    "WeChatPay",
                    "wx_pub_qr"
                )

                else -> {
                    // Only the exact strings "Alipay" and "WeChatPay" are accepted, and both map
                    // to channel type 13. Any other value, including a different letter case,
                    // throws.
                    throw IllegalArgumentException("Unknown pay type: $payType")
                }
            }
    }
}
