/*
 * Maps a server payment method config to a checkout row, choosing between app and QR-code display
 * from what is installed on the device. Channel type 21 maps to the cloud quick pay row, 4 to
 * Alipay and 3 to WeChat. Any other channel type throws IllegalArgumentException instead of being
 * skipped. isRecommend is copied from the config in every case.
 */
@file:JvmName("PaymentMethodDisplayInfoKt")

package com.xd.sdk.payment.ui.checkout.model

import android.content.Context

import com.xd.sdk.common.entities.PaymentMethodConfig
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.payment.PaymentResourceIds
import com.xd.sdk.payment.utils.AlipayApiHelper

fun PaymentMethodConfig.map2DisplayInfo(context: Context): PaymentMethodDisplayInfo {
    return when (channelType) {
        // This option always keeps DisplayType.CloudQuickPay; only useQrCode changes, and it
        // becomes true when the com.unionpay package is not installed.
        21 -> PaymentMethodDisplayInfo(
            displayName = "银联云闪付",
            icon = PaymentResourceIds.drawable.`icon_union_pay`,
            displayType = DisplayType.CloudQuickPay,
            useQrCode = !AppUtils.checkApkExist(context, "com.unionpay"),
            isRecommend = isRecommend,
        )
        // Without Alipay installed, the row switches to AlipayQr with useQrCode true, so payType
        // stays Alipay while channel becomes Alipay_qr.
        4 -> if (AlipayApiHelper.isAlipayInstalledNative(context)) {
            PaymentMethodDisplayInfo(
                displayName = "支付宝",
                icon = PaymentResourceIds.drawable.`icon_alipay`,
                displayType = DisplayType.Alipay,
                useQrCode = false,
                isRecommend = isRecommend,
            )
        } else {
            PaymentMethodDisplayInfo(
                displayName = "支付宝扫码",
                icon = PaymentResourceIds.drawable.`icon_alipay_scan`,
                displayType = DisplayType.AlipayQr,
                useQrCode = true,
                isRecommend = isRecommend,
            )
        }
        // WeChat follows the same rule: without the app installed, it falls back to WeChatPayQr
        // with channel WeChatPay_qr.
        3 -> if (WeChatUtils.isWeChatAppInstalled(context)) {
            PaymentMethodDisplayInfo(
                displayName = "微信支付",
                icon = PaymentResourceIds.drawable.`icon_wxpay`,
                displayType = DisplayType.WeChatPay,
                useQrCode = false,
                isRecommend = isRecommend,
            )
        } else {
            PaymentMethodDisplayInfo(
                displayName = "微信扫码",
                icon = PaymentResourceIds.drawable.`icon_wechat_scan`,
                displayType = DisplayType.WeChatPayQr,
                useQrCode = true,
                isRecommend = isRecommend,
            )
        }
        else -> throw IllegalArgumentException("Unsupported channel type: $channelType")
    }
}
