/*
 * Holds the string names of three payment methods; SOURCE retention means the annotation is absent
 * at runtime.
 */
package com.xd.sdk.payment.api

/**
 * @file PayType.kt
 * @brief 支付方式常量
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PayType {
    companion object {
        const val WECHAT_PAY: String = "WeChatPay"

        const val ALIPAY: String = "Alipay"

        const val CLOUD_QUICK_PAY: String = "CloudQuickPay"
    }
}
