/*
 * Recovers a lost order by querying the user's in-app purchases from Google Play Billing and
 * looking for one that matches the session's product. When it finds a match, it hands the purchase
 * to PurchaseResultHandler.handleActivePurchase. When there is no match it reports error code
 * 63002, and when the query fails it reports 60001. Analytics events mark the start of the flow
 * and whether a match was found.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import io.reactivex.observers.DisposableSingleObserver

internal class LostOrderSupplyProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    /**
     * The session may be null. In that case productId is null, no purchase can match, and
     * notifyPaymentError receives the null session.
     */
    fun process(session: PaymentSession?) {
        val productId = session?.productId

        //埋点：开始补单流程
        PaymentLogger.lostOrderSupplyStart(session?.logTrace)
        
        // 查询用户当前已购买商品并找到匹配的
        billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<Purchase>>() {
                override fun onSuccess(purchaseList: List<Purchase>) {
                    // 找到匹配 productId 的 PURCHASED 状态 Purchase
                    val matchedPurchase = if (!productId.isNullOrEmpty()) {
                        // Only the first product of each purchase is compared, and purchases that
                        // are not in the PURCHASED state (for example PENDING) are skipped. If
                        // several purchases qualify, the earliest one in list order wins.
                        purchaseList.firstOrNull { purchase ->
                            purchase.products.isNotEmpty()
                                    && purchase.products[0] == productId
                                    && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                        }
                    } else {
                        null
                    }

                    // A non-empty productId already implies a non-null session, so this check
                    // mainly lets Kotlin pass session as a non-null value.
                    if (matchedPurchase != null && session != null) {
                        XDLogger.i("lostOrderSupply: found matching purchase, productId=$productId")
                        // 埋点：匹配成功
                        PaymentLogger.lostOrderSupplyMatched(session.logTrace)
                        purchaseResultHandler.handleActivePurchase(matchedPurchase, session)
                    } else {
                        // This branch covers an empty purchase list, a null or empty productId,
                        // and a matching product whose purchase is not yet in the PURCHASED state.
                        XDLogger.w("lostOrderSupply: no matching purchase found for productId=$productId")
                        // 埋点：未找到匹配订单
                        PaymentLogger.lostOrderSupplyNotFound(session?.logTrace)
                        purchaseResultHandler.notifyPaymentError(
                            session,
                            63002,
                            "票据已经使用"
                        )
                    }
                }

                // A failed query skips the not-found analytics event and reports the throwable's
                // message under its own code.
                override fun onError(throwable: Throwable) {
                    XDLogger.e("lostOrderSupply queryPurchases error: ${throwable.message}")
                    purchaseResultHandler.notifyPaymentError(
                        session,
                        60001,
                        "提交订单失败：${throwable.message}"
                    )
                }
            })
    }
}
