/*
 * Consumes a Google Play purchase token, skipping duplicates and retrying on failure. A concurrent
 * set of in-flight tokens makes a repeated call for the same token return at once until the
 * earlier attempt ends. Every exit path removes the token from that set again. Only purchases that
 * are PURCHASED and not yet acknowledged reach billingRepository.consumeAsync, and all other
 * purchases are reported as failures. Consume errors are retried every 5 seconds unless
 * isRetryableError rejects them, and PaymentLogger records each failed attempt as well as the
 * final outcome.
 */
package com.xd.sdk.payment.global.domain.processor

import io.reactivex.Flowable
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal class NotifyPurchaseProcessedProcessor(
    private val billingRepository: BillingRepository
) {

    /**
     * A concurrent set is used because tokens are added on the caller's thread and removed from Rx
     * threads in doFinally.
     */
    private val processingTokens: MutableSet<String> =
            Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    companion object {
        // The delay between consume attempts is fixed, and the code sets no limit on how many
        // attempts are made.
        private const val RETRY_DELAY_SECONDS = 5L
    }

    /**
     * Errors that are not a BillingException are never retried. A BillingException is retried for
     * every response code except ITEM_NOT_OWNED and DEVELOPER_ERROR, so SERVICE_UNAVAILABLE, for
     * example, waits 5 seconds and tries again.
     */
    internal fun isRetryableError(e: Throwable): Boolean {
        if (e !is BillingException) return false
        return e.responseCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED
            && e.responseCode != BillingClient.BillingResponseCode.DEVELOPER_ERROR
    }

    fun process(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        val purchaseToken = purchase.purchaseToken
        // add returns false when the token is already present, so a second call during an active
        // consume returns without sending any PaymentLogger event.
        if (!processingTokens.add(purchaseToken)) {
            XDLogger.i("skip notify purchase processed, purchase for productID: ${purchase.products.firstOrNull()} is processing...")
            return
        }
        // As an example of the fallback, a purchase with an empty product list and a null session
        // yields "-1".
        val productId = purchase.products.firstOrNull() ?: session?.productId ?: "-1"
        val tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId?.takeIf {
            it.isNotEmpty()
        } ?: session?.orderContext?.orderId ?: ""
        PaymentLogger.startConsumePurchase(
            trace = trace,
            productId = productId,
            tradeNo = tradeNo,
            bankTradeNo = purchase.orderId
        )
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // An acknowledged purchase is reported as failed and never consumed. The token is
                // released right away because no Rx chain, and so no doFinally, will run.
                if (purchase.isAcknowledged) {
                    val message = "skip notify, purchase is already acknowledged"
                    XDLogger.w("NotifyPurchaseProcessed: $message")
                    PaymentLogger.consumePurchaseFailed(
                        trace = trace,
                        productId = productId,
                        tradeNo = tradeNo,
                        bankTradeNo = purchase.orderId,
                        reason = message
                    )
                    processingTokens.remove(purchaseToken)
                    return
                }
                val consumeSingle = billingRepository.consumeAsync(purchaseToken)
                // When the consume fails, the error flows into retryWhen. If the timer emits, the
                // consume is subscribed again, and if Flowable.error is returned, that error goes
                // to onError. Because failures are logged here for every attempt, a final
                // non-retryable failure is logged twice: once here and once in onError.
                consumeSingle.retryWhen { errorFlow ->
                    errorFlow.flatMap { error ->
                        PaymentLogger.consumePurchaseFailed(
                            trace = trace,
                            productId = productId,
                            tradeNo = tradeNo,
                            bankTradeNo = purchase.orderId,
                            reason = error.message
                        )
                        if (isRetryableError(error)) {
                            XDLogger.w("notify purchase processed retry in ${RETRY_DELAY_SECONDS}s: ${error.message}")
                            Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                        } else {
                            Flowable.error(error)
                        }
                    }
                }.doFinally {
                    // doFinally runs after success, after a terminal error, or on disposal, so the
                    // token is freed whatever the outcome of the chain.
                    processingTokens.remove(purchaseToken)
                }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(object : DisposableSingleObserver<String>() {
                        override fun onSuccess(t: String) {
                            XDLogger.i("notify purchase processed success for productId: $productId")
                            if (EnvHelper.isLogDebuggable()) {
                                // The full purchase token is logged only when debug logging is
                                // enabled.
                                XDLogger.d("notify purchase processed success, purchaseToken: $purchaseToken")
                            }
                            PaymentLogger.consumePurchaseSuccess(
                                trace = trace,
                                productId = productId,
                                tradeNo = tradeNo,
                                bankTradeNo = purchase.orderId
                            )
                        }

                        override fun onError(e: Throwable) {
                            XDLogger.e("notify purchase processed failed: ${e.message}")
                            PaymentLogger.consumePurchaseFailed(
                                trace = trace,
                                productId = productId,
                                tradeNo = tradeNo,
                                bankTradeNo = purchase.orderId,
                                reason = e.message
                            )
                        }
                    })
            }

            else -> {
                // This covers PENDING and UNSPECIFIED_STATE purchases, which are not consumed.
                val message = "purchase state is not PURCHASED, value is ${purchase.purchaseState}"
                XDLogger.w("NotifyPurchaseProcessed: $message")
                PaymentLogger.consumePurchaseFailed(
                    trace = trace,
                    productId = productId,
                    tradeNo = tradeNo,
                    bankTradeNo = purchase.orderId,
                    reason = message
                )
                // The token is released here too, so a later call for the same purchase, for
                // example once it becomes PURCHASED, is not skipped.
                processingTokens.remove(purchaseToken)
            }
        }
    }
}
