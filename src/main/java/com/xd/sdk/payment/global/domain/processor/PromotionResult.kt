/*
 * The three outcomes of asking the user to redeem a promotion, as returned by
 * PromotionExchangeProcessor.process.
 */
package com.xd.sdk.payment.global.domain.processor

sealed class PromotionResult {
    /** 用户同意兑换 */
    object Confirmed : PromotionResult()
    /** 用户取消兑换 */
    object UserCanceled : PromotionResult()
    /** 处理出错 */
    data class Error(val message: String) : PromotionResult()
}
