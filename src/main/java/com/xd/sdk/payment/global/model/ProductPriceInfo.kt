package com.xd.sdk.payment.global.model

/**
 * 支付结果 UI 呈现数据
 */
data class ProductPriceInfo(val price: Double, val currency: String)
