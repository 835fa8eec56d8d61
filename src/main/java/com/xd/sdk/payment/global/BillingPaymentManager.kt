package com.xd.sdk.payment.global

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ProcessLifecycleManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.BillingRepositoryImpl
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepositoryImpl
import com.xd.sdk.payment.global.domain.flow.PaymentFlow
import com.xd.sdk.payment.global.domain.processor.HandlePendingPurchaseProcessor
import com.xd.sdk.payment.global.domain.processor.HandlePromotionPurchaseProcessor
import com.xd.sdk.payment.global.domain.processor.LostOrderSupplyProcessor
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor
import com.xd.sdk.payment.global.domain.processor.QueryPromotionPurchasesProcessor
import com.xd.sdk.payment.global.domain.processor.QueryProductDetailsProcessor
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import io.reactivex.observers.DisposableObserver
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Google Play 支付管理器（门面），负责初始化、状态管理和事件路由。
 */
object BillingPaymentManager {

    private val initialized = AtomicBoolean(false)

    /**
     * 支付并发保护锁，防止用户短时间内发起多次支付。
     */
    private val paymentInProgress = AtomicBoolean(false)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 支付超时安全机制。
     */
    private val paymentLockTimeoutRunnable = Runnable {
        // getAndSet releases the lock and logs only when it was still held, so a timeout firing
        // after a normal reset stays silent. Only the lock is cleared here. paymentSession keeps
        // its value until resetPaymentSession runs or the next payment replaces it.
        if (paymentInProgress.getAndSet(false)) {
            XDLogger.w("Payment lock auto-released by timeout safety mechanism")
        }
    }

    private val billingRepository: BillingRepository by lazy { BillingRepositoryImpl() }
    private val paymentRepository: PaymentRepository by lazy { PaymentRepositoryImpl() }

    /**
     * 表示「当前正在处理的支付流程」。
     */
    @Volatile
    internal var paymentSession: PaymentSession? = null

    /**
     * 购买结果处理器。
     */
    private val purchaseResultHandler: PurchaseResultHandler by lazy {
        // onSessionReset links the handler back to the lock and timeout cleanup. Without it,
        // paymentInProgress would stay set until the 5-minute timeout.
        PurchaseResultHandler(
            purchaseCertificateProcessor = PurchaseCertificateProcessor(paymentRepository, billingRepository),
            resetSession = { resetPaymentSession() }
        )
    }

    /**
     * 补单处理器。
     */
    private val handlePendingPurchaseProcessor: HandlePendingPurchaseProcessor by lazy {
        HandlePendingPurchaseProcessor(billingRepository, purchaseResultHandler)
    }

    /**
     * 促销订单处理器。
     */
    private val handlePromotionPurchaseProcessor: HandlePromotionPurchaseProcessor by lazy {
        HandlePromotionPurchaseProcessor(billingRepository, purchaseResultHandler)
    }

    fun init() {
        // compareAndSet makes init idempotent, so the purchase-update and foreground observers are
        // subscribed only once.
        if (!initialized.compareAndSet(false, true)) return
        observePurchaseUpdates()
        observeAppForeground()
    }

    fun queryWithProductIds(productIds: List<String>?, callback: PaymentResultCallback<in List<GoogleProductDetails>>) {
        ensureInitialized(callback) {
            QueryProductDetailsProcessor(billingRepository).process(productIds, BillingClient.ProductType.INAPP, callback)
        }
    }

    fun startPaymentProcess(activity: Activity, orderContext: BillingOrderContext, trace: PaymentLogTrace, callback: PaymentResultCallback<Any>) {
        ensureInitialized(callback) {
            // 并发调用保护
            if (!paymentInProgress.compareAndSet(false, true)) {
                XDLogger.w("Payment already in progress, reject duplicate call. productId=${orderContext.productId}")
                callback.onError(XDGError(60001, "Payment is already in progress, please do not call repeatedly."))
                return@ensureInitialized
            }

            // 启动支付锁超时释放（5 分钟）
            schedulePaymentLockTimeout()

            val session = PaymentSession(
                activityRef = WeakReference(activity),
                orderContext = orderContext,
                logTrace = trace,
                paymentCallback = callback
            )
            // The session must be published before the flow starts, so purchase updates arriving
            // on the main thread can match it. It is @Volatile because it is read from other call
            // paths.
            this.paymentSession = session

            PaymentFlow(billingRepository, paymentRepository, purchaseResultHandler)
                .execute(session, BillingClient.ProductType.INAPP)
        }
    }

    fun queryPromotionPurchases(productType: String = BillingClient.ProductType.INAPP, callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        ensureInitialized(callback) {
            QueryPromotionPurchasesProcessor(billingRepository).process(productType, callback)
        }
    }

    // ========== 前后台事件 ==========

    fun checkPendingPurchase() {
        // This returns without any callback, because foreground events trigger this check and have
        // no caller to notify.
        if (!initialized.get()) {
            XDLogger.w("BillingPaymentManager not initialized, skip checkPendingPurchase")
            return
        }
        if (GlobalUserStore.INSTANCE.currentXDUser == null) {
            XDLogger.w("No logged-in user, skip checkPendingPurchase")
            return
        }
        handlePendingPurchaseProcessor.process()
    }

    // ========== 促销订单 ==========

    fun handlePromotionPurchases(
        activity: Activity,
        params: XDGPaymentParams,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<Any>
    ) {
        ensureInitialized(callback) {
            val orderContext = BillingOrderContext.fromPaymentParams(params)
            handlePromotionPurchaseProcessor.process(activity, orderContext, trace, callback)
        }
    }

    // ========== 内部方法 ==========

    private fun observePurchaseUpdates() {
        billingRepository.observerPurchaseUpdated().ioToMain()
            .subscribe(object : DisposableObserver<PurchaseUpdateResult>() {
                override fun onNext(result: PurchaseUpdateResult) {
                    handlePurchaseUpdate(result)
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("observePurchaseUpdates error: ${e.message}")
                }

                override fun onComplete() {
                    XDLogger.i("observerPurchaseUpdate onComplete.")
                }
            })
    }

    private fun handlePurchaseUpdate(result: PurchaseUpdateResult) {
        when (result) {
            is PurchaseUpdateResult.Success -> handlePurchaseSuccess(result.purchase, paymentSession)
            is PurchaseUpdateResult.Failed -> handlePurchaseFailed(result)
            is PurchaseUpdateResult.Canceled -> handlePurchaseCanceled()
        }
    }

    private fun handlePurchaseSuccess(purchase: Purchase, session: PaymentSession?) {
        // paymentSession is read once into this parameter, so a reset during handling cannot
        // switch sessions partway through.
        val targetSession = session
        if (targetSession != null &&
            targetSession.productId.isNotEmpty() &&
            purchase.products.any { it == targetSession.productId }
        ) {
            // orderId may be null, and the log field then gets an empty string.
            targetSession.logTrace.bankTradeNo = purchase.orderId ?: ""
            PaymentLogger.receivePurchaseToken(targetSession.logTrace)
            purchaseResultHandler.handleActivePurchase(purchase, targetSession)
        } else {
            XDLogger.w("handlePurchaseSuccess: no matching session (session=${session?.productId}, purchase=${purchase.products.firstOrNull()}), fallback to background")
            val unexpectedTrace = PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull() ?: "")
            unexpectedTrace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
            unexpectedTrace.bankTradeNo = purchase.orderId ?: ""
            PaymentLogger.receivePurchaseToken(unexpectedTrace)
            purchaseResultHandler.handleBackgroundPurchase(purchase, unexpectedTrace)
        }
    }

    private fun handlePurchaseFailed(failed: PurchaseUpdateResult.Failed) {
        when (failed.respCode) {
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                XDLogger.i("PurchaseUpdate ITEM_ALREADY_OWNED, trying lost order supply")
                // paymentSession may be null here. The processor receives it as-is.
                LostOrderSupplyProcessor(billingRepository, purchaseResultHandler).process(paymentSession)
            }

            // Only SERVICE_UNAVAILABLE maps to 60040. Every other code maps to 60001 and carries
            // the raw response code in the message.
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> purchaseResultHandler.notifyPaymentError(
                paymentSession, 60040, "网络错误: ${failed.debugMsg}"
            )
            else -> purchaseResultHandler.notifyPaymentError(
                paymentSession, 60001,
                "其它错误, origin response code: ${failed.respCode}, debug message: ${failed.debugMsg}"
            )
        }
    }

    private fun handlePurchaseCanceled() {
        purchaseResultHandler.notifyPaymentError(paymentSession, 60010, "用户取消")
    }

    /**
     * Calls made before init fail through the callback with 60002, not by throwing. The block runs
     * synchronously on the calling thread.
     */
    private fun ensureInitialized(callback: PaymentResultCallback<*>, block: () -> Unit) {
        if (!initialized.get()) {
            XDLogger.e("BillingPaymentManager not initialized")
            callback.onError(XDGError(60002, "支付模块未初始化"))
            return
        }
        block()
    }

    private fun observeAppForeground() {
        ProcessLifecycleManager.observeForeground()
            .throttleFirst(3, TimeUnit.SECONDS)
            .subscribe(object : DisposableObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    checkPendingPurchase()
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("observeAppForeground error: ${e.message}")
                }

                override fun onComplete() {
                }
            })
    }

    private fun schedulePaymentLockTimeout() {
        // Removing before posting leaves at most one pending timeout, so each new payment restarts
        // the full 5-minute window instead of adding another callback.
        mainHandler.removeCallbacks(paymentLockTimeoutRunnable)
        mainHandler.postDelayed(paymentLockTimeoutRunnable, PAYMENT_LOCK_TIMEOUT_MS)
    }

    /**
     * 清理支付相关状态，确保下一次支付可以正常开始。
     * 同时取消超时安全机制。
     */
    internal fun resetPaymentSession() {
        // The session is cleared first, then the lock is released, so a new payment never sees a
        // stale session. The timeout is cancelled so it cannot affect the next payment's lock.
        paymentSession = null
        paymentInProgress.set(false)
        cancelPaymentLockTimeout()
    }

    private fun cancelPaymentLockTimeout() {
        mainHandler.removeCallbacks(paymentLockTimeoutRunnable)
    }

    /**
     * 300_000 ms = 300 s = 5 minutes.
     */
    private const val PAYMENT_LOCK_TIMEOUT_MS = 300_000L
}
