/*
 * String annotation, kept in source only, that limits a payment-type argument to the two constants
 * below.
 */
package com.xd.intl.payment.api

import androidx.annotation.StringDef

@StringDef(PayType.WECHAT_PAY, PayType.ALIPAY)
@Retention(AnnotationRetention.SOURCE)
annotation class PayType {
    companion object {
        const val WECHAT_PAY = "WeChatPay"
        const val ALIPAY = "Alipay"
    }
}
