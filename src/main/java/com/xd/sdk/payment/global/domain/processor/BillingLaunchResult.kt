package com.xd.sdk.payment.global.domain.processor

import com.xd.sdk.payment.global.model.BillingException

/**
 * `BillingPaymentProcessor` 的返回类型，区分"已拉起支付、等待购买结果"与"拉起失败"两种结果。
 */
sealed class BillingLaunchResult {
    /**
     * Google BillingClient 返回 OK，等待购买结果回调。
     */
    object AwaitingPurchaseUpdate : BillingLaunchResult()

    /**
     * Google BillingClient 返回错误，或发生异常，购买流程无法继续。
     *
     * 通常发生在：Activity 已销毁、launchBillingFlow 返回错误码或出错。
     *
     * @param billingException 对应的 BillingException，含错误码和错误信息。
     */
    data class LaunchFailed(val billingException: BillingException) : BillingLaunchResult()
}
