package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.ProductDetails

/**
 * 第三方支付处理结果
 */
sealed class ThirdPartyResult {
    /** 支付成功（网页渠道回调 state=success） */
    object PaymentSuccess : ThirdPartyResult()

    /** 用户取消或关闭网页 */
    object UserCanceled : ThirdPartyResult()

    /** 用户选择继续支付，需要发起 Google Pay */
    data class ContinueWithBilling(val productDetails: ProductDetails) : ThirdPartyResult()
}
