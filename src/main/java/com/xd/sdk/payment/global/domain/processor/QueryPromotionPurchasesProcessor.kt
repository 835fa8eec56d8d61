/*
 * Queries purchases of one product type from the billing repository, keeps only those that are
 * purchased but have no order ID, maps them to XDGPendingPurchase and delivers the list to the
 * callback on the main thread. A failure anywhere in the query or mapping is logged and reported
 * as XDGError code 60001 with the throwable's message.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.global.data.mapper.BillingMapper
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.observers.DisposableSingleObserver

/**
 * 查询促销购买记录处理器
 *
 * 职责：查询已购买且没有订单号的交易
 */
internal class QueryPromotionPurchasesProcessor(
    private val billingRepository: BillingRepository
) {

    fun process(
        productType: String,
        callback: PaymentResultCallback<in List<XDGPendingPurchase>>
    ) {
        // A purchase is kept only when its state is PURCHASED and its orderId is null or empty.
        // Pending purchases and purchases that carry an order ID are dropped. If nothing matches,
        // onSuccess receives an empty list, not an error.
        billingRepository.queryPurchasesAsync(productType)
            .map { purchases ->
                purchases.filter { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                            purchase.orderId.isNullOrEmpty()
                }
            }
            .map { purchases ->
                BillingMapper.toXDGPendingPurchaseList(purchases)
            }
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<XDGPendingPurchase>>() {
                override fun onSuccess(promotionPurchases: List<XDGPendingPurchase>) {
                    callback.onSuccess(promotionPurchases)
                }

                override fun onError(throwable: Throwable) {
                    val errorMsg = "获取促销购买列表失败: ${throwable.message ?: "unknown error"}"
                    XDLogger.e("queryPromotionPurchases error: $errorMsg")
                    callback.onError(XDGError(60001, errorMsg))
                }
            })
    }
}
