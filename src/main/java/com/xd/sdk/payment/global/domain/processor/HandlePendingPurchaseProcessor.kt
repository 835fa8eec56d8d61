package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PurchaseResultHandler

import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 处理未完成购买（Pending Purchase 兜底）。
 *
 * **本类专门用来处理未完成的购买**——即已处于 PURCHASED 状态但尚未 acknowledge 的 Google 订单。
 *
 * 流程：
 * 1. [billingRepository.queryPurchasesAsync] 查询所有 inapp 类型的 Google 订单
 * 2. 过滤：`PURCHASED` + `isAcknowledged=false` + `orderId` 非空 + `obfuscatedProfileId` 非空
 * 3. 对过滤后的每条 pending purchase 调用
 *    [PurchaseResultHandler.handleBackgroundPurchase] 重新走落单流程
 *
 * @param billingRepository BillingClient 能力门面
 * @param purchaseResultHandler 复用已有的落单逻辑
 */
internal class HandlePendingPurchaseProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    /** 防重入标志（非阻塞 compareAndSet）。 */
    private val processing = AtomicBoolean(false)

    /**
     * 处理未完成购买（Pending Purchase 兜底）。
     *
     * 查询 Google Play 上的 inapp 订单，过滤出已购买但未确认的订单，
     * 对每条订单调用 [PurchaseResultHandler.handleBackgroundPurchase] 重新走落单流程。
     */
    fun process() {
        //  ── 防重入 + 状态管理 ──────────────────────────
        if (!processing.compareAndSet(false, true)) {
            // compareAndSet fails while an earlier run has not yet reached onSuccess or onError,
            // so this call neither queries nor logs a start event.
            XDLogger.i("handlePendingPurchases is running, skip duplicate process call")
            return
        }

        // The run-level trace has an empty sub-task id; each purchase later gets its own trace
        // keyed by its first product id.
        val trace = PaymentLogTrace.googlePending("")
        PaymentLogger.pendingPurchaseStart(trace)
        val pendingPurchases = billingRepository.queryPurchasesAsync("inapp")
            .map { purchases ->
                purchases.filter { p ->
                    // 仅保留已购买、未确认，且带有 orderId 与 obfuscatedProfileId 的购买
                    val hasObfuscatedProfileId = p.accountIdentifiers
                        ?.obfuscatedProfileId.isNullOrEmpty().not()
                    val hasOrderId = !p.orderId.isNullOrEmpty()
                    val isNotAcknowledged = !p.isAcknowledged
                    val isPurchased = p.purchaseState == Purchase.PurchaseState.PURCHASED
                    // Example: a PURCHASED purchase with isAcknowledged=false, a non-empty orderId
                    // and a profile id is kept; the same purchase with isAcknowledged=true is
                    // dropped.
                    val ok = isPurchased && isNotAcknowledged && hasOrderId && hasObfuscatedProfileId
                    // This log runs for every queried purchase before the filter result is
                    // returned, so dropped purchases appear too.
                    XDLogger.i(
                        "handlePendingPurchases: pending purchase(s): " +
                            "state=${p.purchaseState}, " +
                            "isAcknowledged=${p.isAcknowledged}, " +
                            "orderId=${p.orderId}, " +
                            "profileId=${p.accountIdentifiers?.obfuscatedProfileId}"
                    )
                    ok
                }
            }

        // The flag stays set until one of the two callbacks below runs, so no later process() call
        // can start before then.
        pendingPurchases.ioToMain().subscribe(object : DisposableSingleObserver<List<Purchase>>() {
            override fun onSuccess(purchases: List<Purchase>) {
                XDLogger.i("handlePendingPurchases: found ${purchases.size} pending purchase(s)")
                purchases.forEachIndexed { index, purchase ->
                    val subTaskId = purchase.products.firstOrNull() ?: ""
                    val processTrace = PaymentLogTrace.googlePending(subTaskId)
                    PaymentLogger.pendingPurchaseProcess(processTrace, subTaskId, index, purchases.size)
                    // Purchases are handed over one by one in list order, and this loop does not
                    // wait on any result from the handler.
                    purchaseResultHandler.handleBackgroundPurchase(purchase, processTrace)
                }
                // The end event and the flag reset come only after every handleBackgroundPurchase
                // call in the loop has returned.
                PaymentLogger.pendingPurchaseEnd(trace)
                processing.set(false)
            }

            override fun onError(e: Throwable) {
                PaymentLogger.pendingPurchaseFailed(trace, e.message)
                // The flag is cleared on failure as well, so a later process() call can retry the
                // query.
                processing.set(false)
                XDLogger.e("handlePendingPurchases error: ${e.message}")
            }
        })
    }
}
