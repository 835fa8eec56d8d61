/*
 * Payment operations that a regional implementation must provide: buying with parameters, resuming
 * pending purchases, listing pending purchases and fetching product details. Each one reports
 * asynchronously through a PaymentResultCallback, and the `in` variance lets callers pass
 * callbacks that accept a supertype of the delivered result.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

interface IPaymentFeatures {
    // payWithParams：购买商品
    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>
    )

    // handlePendingPurchase：处理 Pending 购买
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    )

    // queryPendingPurchases: 主动查询是否有pending订单
    fun queryPendingPurchases(
        callback: PaymentResultCallback<in List<XDGPendingPurchase>>
    )

    // 获取商品内容
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<in List<XDGProductInfo>>
    )
}
