package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase

/**
 * BillingResult包装对象
 */
internal sealed class PurchaseUpdateResult(open val respCode: Int, open val purchases: Purchase?) {
    /**
     * 支付成功
     */
    data class Success(override val respCode: Int, override val purchases: Purchase) :
        PurchaseUpdateResult(respCode, purchases)

    /**
     * 支付取消
     */
    data class Canceled(override val respCode: Int) : PurchaseUpdateResult(respCode, null)

    /**
     * 支付失败
     */
    data class Failed(override val respCode: Int, val debugMsg: String) :
        PurchaseUpdateResult(respCode, null)


}
