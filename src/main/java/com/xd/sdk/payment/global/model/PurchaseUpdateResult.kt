package com.xd.sdk.payment.global.model

import com.android.billingclient.api.Purchase

/**
 * 支付结果模型
 */
sealed class PurchaseUpdateResult(open val respCode: Int) {
    /**
     * 支付成功
     */
    data class Success(override val respCode: Int, val purchase: Purchase) : PurchaseUpdateResult(respCode)

    /**
     * 支付失败
     */
    data class Failed(override val respCode: Int, val debugMsg: String) : PurchaseUpdateResult(respCode)

    /**
     * 支付取消
     */
    data class Canceled(override val respCode: Int) : PurchaseUpdateResult(respCode)
}
