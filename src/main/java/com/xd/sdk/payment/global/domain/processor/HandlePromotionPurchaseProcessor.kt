/*
 * Looks up one Google Play in-app purchase by the purchase token held in the order context and
 * passes it, wrapped in a new PaymentSession, to PurchaseResultHandler.handleActivePurchase. Every
 * failure path (missing token, failed query, or no purchase with that token) reports XDGError code
 * 60001 to the caller's callback and stops. Only the success path logs the promotion restore
 * start. There is no reentry guard, so each call runs its own query.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler

import io.reactivex.observers.DisposableSingleObserver

import java.lang.ref.WeakReference

/**
 * 处理促销购买。
 *
 * 订单上下文中携带 `pendingPurchaseToken` 时，
 * 本类按该 token 找到对应的 Google 购买，并交给 [PurchaseResultHandler] 走落单流程。
 *
 * 流程：queryPurchasesAsync → 按 token 匹配 → PaymentLogger.promotionPurchaseRestoreStart
 *        → handleActivePurchase
 */
internal class HandlePromotionPurchaseProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    /**
     * 处理促销购买。
     *
     * 流程：
     * 1. [billingRepository.queryPurchasesAsync] 查询所有 inapp 类型的 Google 订单
     * 2. 按 [orderContext.pendingPurchaseToken] 精确匹配目标 purchase
     * 3. 调用 [PurchaseResultHandler.handleActivePurchase] 走落单流程
     *
     * @param activity  Activity 引用
     * @param orderContext 订单上下文（含 pendingPurchaseToken）
     * @param trace     埋点 trace
     * @param callback  业务方支付回调
     */
    fun process(
        activity: Activity,
        orderContext: BillingOrderContext,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<Any>
    ) {
        val pendingToken = orderContext.pendingPurchaseToken
        // A null or empty token fails synchronously before any query, so callback.onError runs on
        // the caller's thread.
        if (pendingToken.isNullOrEmpty()) {
            val msg = "pendingPurchaseToken is empty"
            XDLogger.e(msg)
            callback.onError(XDGError(60001, msg))
            return
        }

        // The match is by token alone; unlike the pending filter, purchase state and
        // acknowledgement are not checked.
        billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<Purchase>>() {
                override fun onError(throwable: Throwable) {
                    val msg = "query promotion purchase failed: ${throwable.message}"
                    XDLogger.e(msg)
                    // All three failures share code 60001, so only the message tells them apart.
                    callback.onError(XDGError(60001, msg))
                }

                override fun onSuccess(purchaseList: List<Purchase>) {
                    // 精确按 purchaseToken 匹配目标 purchase
                    val purchase = purchaseList.firstOrNull { it.purchaseToken == pendingToken }
                    // Example: if the context token matches none of the returned purchases'
                    // tokens, the caller gets the "not found" error and nothing is logged as
                    // started.
                    if (purchase == null) {
                        val msg = "pending purchase not found by token"
                        XDLogger.e(msg)
                        callback.onError(XDGError(60001, msg))
                        return
                    }
                    // The restore start is logged only once a matching purchase exists, so it
                    // marks real handling.
                    PaymentLogger.promotionPurchaseRestoreStart(trace)
                    // The activity is held through a WeakReference in the new session, which also
                    // carries the caller's trace and callback on to the handler.
                    purchaseResultHandler.handleActivePurchase(
                        purchase,
                        PaymentSession(WeakReference(activity), orderContext, trace, callback)
                    )
                }
            })
    }
}
