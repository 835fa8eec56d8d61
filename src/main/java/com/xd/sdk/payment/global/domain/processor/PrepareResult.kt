/*
 * Describes the three ways preparing a purchase can end: an existing Purchase ready to redeem, a
 * Google billing flow to launch, or a third-party payment URL. Each case carries the
 * ProductDetails the caller needs next.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.xd.sdk.payment.global.model.ProductPriceInfo

sealed class PrepareResult {
    /** 检测到可兑换的订单 */
    data class PromotionFound(val purchase: Purchase, val productDetails: ProductDetails, val priceInfo: ProductPriceInfo) : PrepareResult()
    /** 需要启动 Google BillingFlow */
    data class LaunchBillingFlow(val productDetails: ProductDetails, val priceInfo: ProductPriceInfo) : PrepareResult()
    /** 引导至第三方支付链接 */
    data class ThirdPartyPayment(val url: String, val productDetails: ProductDetails) : PrepareResult()
}
