/*
 * Runs one purchase attempt for a session. A prepare request decides whether the purchase goes to
 * a third-party payment page, a promotion exchange or the platform billing flow, and each branch
 * reports its outcome to the shared result handler. Prepare, promotion and billing results are
 * subscribed through ioToMain, but the third-party result is subscribed directly. A third-party
 * page may hand control back to billing through continueAfterThirdParty, where a second
 * third-party verdict counts as an error. The loading indicator is shown before each prepare
 * request and dismissed on both success and failure.
 */
package com.xd.sdk.payment.global.domain.flow

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.domain.processor.BillingLaunchResult
import com.xd.sdk.payment.global.domain.processor.BillingPaymentProcessor
import com.xd.sdk.payment.global.domain.processor.PaymentPrepareProcessor
import com.xd.sdk.payment.global.domain.processor.PrepareResult
import com.xd.sdk.payment.global.domain.processor.PromotionExchangeProcessor
import com.xd.sdk.payment.global.domain.processor.PromotionResult
import com.xd.sdk.payment.global.domain.processor.ThirdPartyPaymentProcessor
import com.xd.sdk.payment.global.domain.processor.ThirdPartyResult
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.observers.DisposableSingleObserver

/** 支付执行流程：PrepareProcessor → 按类型分发到对应 Processor。 */
internal class PaymentFlow(
    private val billingRepository: BillingRepository,
    private val paymentRepository: PaymentRepository,
    private val purchaseResultHandler: PurchaseResultHandler,
) {
    /**
     * Built on first use, so the repositories are only touched once execute runs.
     */
    private val prepareProcessor by lazy {
        PaymentPrepareProcessor(billingRepository, paymentRepository)
    }
    /**
     * The personalized-offer flag is read from XDConfigManager only once, when the billing
     * processor is first needed; later config changes do not reach it.
     */
    private val billingPaymentProcessor by lazy {
        BillingPaymentProcessor(billingRepository, XDConfigManager.getInstance().IsOfferPersonalized())
    }
    private val thirdPartyPaymentProcessor by lazy { ThirdPartyPaymentProcessor() }
    private val promotionExchangeProcessor by lazy { PromotionExchangeProcessor() }

    /**
     * Entry point of the flow: every outcome, success or error, ends in a purchaseResultHandler
     * call made by one of the branches below.
     */
    fun execute(session: PaymentSession, productType: String) {
        // Does nothing when the activity is null, while dismissLoading is still called on every
        // result.
        showLoading(session.activity)
        prepareProcessor.process(session, productType).ioToMain().subscribe(
            object : NetworkObserver<PrepareResult>() {
                override fun onRequestSuccess(prepareResult: PrepareResult) {
                    LoadingManager.dismissLoading()
                    when (prepareResult) {
                        is PrepareResult.ThirdPartyPayment -> onThirdPartyPayment(session, prepareResult, productType)
                        is PrepareResult.PromotionFound -> onPromotionFound(session, prepareResult)
                        is PrepareResult.LaunchBillingFlow -> onLaunchBillingFlow(session, prepareResult)
                    }
                }
                override fun onRequestFailure(error: NetworkError) {
                    LoadingManager.dismissLoading()
                    XDLogger.e("PaymentPrepareProcessor error: ${error.detailMsg}")
                    // The message prefers detailMsg and falls back to errorMsg when detailMsg is
                    // null.
                    purchaseResultHandler.notifyPaymentError(session, 60001, "启动购买失败:${error.detailMsg ?: error.errorMsg}")
                }
            }
        )
    }

    /**
     * Resumes the flow after the third-party page returns ContinueWithBilling, reusing the
     * productType given to execute.
     */
    private fun onContinueWithBilling(session: PaymentSession, baseProductDetails: ProductDetails, productType: String) {
        showLoading(session.activity)
        prepareProcessor.continueAfterThirdParty(session, baseProductDetails, productType).ioToMain().subscribe(
            object : NetworkObserver<PrepareResult>() {
                override fun onRequestSuccess(result: PrepareResult) {
                    LoadingManager.dismissLoading()
                    // A ThirdPartyPayment result here would repeat the third-party step, so it is
                    // reported as error 60001 instead of looping.
                    when (result) {
                        is PrepareResult.PromotionFound -> onPromotionFound(session, result)
                        is PrepareResult.LaunchBillingFlow -> onLaunchBillingFlow(session, result)
                        is PrepareResult.ThirdPartyPayment -> purchaseResultHandler.notifyPaymentError(session, 60001, "流程异常")
                    }
                }
                override fun onRequestFailure(error: NetworkError) {
                    LoadingManager.dismissLoading()
                    XDLogger.e("continueAfterThirdParty error: ${error.detailMsg}")
                    purchaseResultHandler.notifyPaymentError(session, 60001, "启动购买失败:${error.detailMsg ?: error.errorMsg}")
                }
            }
        )
    }

    /**
     * Needs a live activity to open the third-party page; a null activity reports 60001 without
     * launching anything.
     */
    private fun onThirdPartyPayment(session: PaymentSession, result: PrepareResult.ThirdPartyPayment, productType: String) {
        val activity = session.activity
        if (activity == null) {
            purchaseResultHandler.notifyPaymentError(session, 60001, "Activity 已销毁")
            return
        }
        // Not passed through ioToMain, so these callbacks run on whatever thread the processor
        // emits on.
        thirdPartyPaymentProcessor.process(activity, result.url, result.productDetails)
            .subscribe(object : DisposableSingleObserver<ThirdPartyResult>() {
                override fun onSuccess(thirdPartyResult: ThirdPartyResult) {
                    // A cancel is reported with 60010, the same code toResponseCode gives a
                    // billing cancel.
                    when (thirdPartyResult) {
                        is ThirdPartyResult.ContinueWithBilling -> onContinueWithBilling(session, thirdPartyResult.productDetails, productType)
                        is ThirdPartyResult.PaymentSuccess -> purchaseResultHandler.notifyPaymentSuccess(session)
                        is ThirdPartyResult.UserCanceled -> purchaseResultHandler.notifyPaymentError(session, 60010, "用户取消")
                    }
                }
                override fun onError(throwable: Throwable) {
                    XDLogger.e("ThirdPartyPaymentProcessor error: ${throwable.message}")
                    purchaseResultHandler.notifyPaymentError(session, 60001, "三方支付异常:${throwable.message}")
                }
            })
    }

    /**
     * Shows the promotion prompt; the purchase carried by the prepare result is used only if the
     * user confirms.
     */
    private fun onPromotionFound(session: PaymentSession, result: PrepareResult.PromotionFound) {
        promotionExchangeProcessor.process(session).ioToMain().subscribe(object : DisposableSingleObserver<PromotionResult>() {
            override fun onSuccess(promotionResult: PromotionResult) {
                when (promotionResult) {
                    is PromotionResult.Confirmed -> {
                        // The promotion price is stored on the session only on confirm, and before
                        // the purchase is handed to handleActivePurchase.
                        session.priceInfo = result.priceInfo
                        PaymentLogger.promotionExchangeStart(session.logTrace)
                        purchaseResultHandler.handleActivePurchase(result.purchase, session)
                    }
                    is PromotionResult.UserCanceled -> purchaseResultHandler.notifyPaymentError(session, 60010, "用户取消")
                    is PromotionResult.Error -> purchaseResultHandler.notifyPaymentError(session, 60001, "促销兑换失败：${promotionResult.message}")
                }
            }
            override fun onError(throwable: Throwable) {
                XDLogger.e("PromotionExchangeProcessor error: ${throwable.message}")
                purchaseResultHandler.notifyPaymentError(session, 60001, "展示促销弹窗异常：${throwable.message}")
            }
        })
    }

    private fun onLaunchBillingFlow(session: PaymentSession, result: PrepareResult.LaunchBillingFlow) {
        // Stored before launching, because the purchase outcome arrives later through purchase
        // updates and not through this observer.
        session.priceInfo = result.priceInfo
        billingPaymentProcessor.process(session, result.productDetails).ioToMain().subscribe(
            object : DisposableSingleObserver<BillingLaunchResult>() {
                override fun onSuccess(launchResult: BillingLaunchResult) {
                    // AwaitingPurchaseUpdate only logs that the payment page was opened; a
                    // LaunchFailed code comes from toResponseCode, and the message falls back to a
                    // fixed text when debugMessage is null.
                    when (launchResult) {
                        is BillingLaunchResult.AwaitingPurchaseUpdate -> PaymentLogger.callPaymentPage(session.logTrace)
                        is BillingLaunchResult.LaunchFailed -> purchaseResultHandler.notifyPaymentError(session, toResponseCode(launchResult.billingException), launchResult.billingException.debugMessage ?: "启动支付失败")
                    }
                }
                // Covers throwables outside the LaunchFailed result, which always map to 60001.
                override fun onError(throwable: Throwable) {
                    XDLogger.e("BillingPaymentProcessor unexpected error: ${throwable.message}")
                    purchaseResultHandler.notifyPaymentError(session, 60001, "启动购买失败:${throwable.message}")
                }
            }
        )
    }

    /**
     * With a null activity no loading indicator is shown, and the flow goes on without one.
     */
    private fun showLoading(activity: Activity?) { activity?.let { LoadingManager.showLoading(it) } }

    /**
     * Maps billing failures to SDK error codes: UserCanceled gives 60010, ItemAlreadyOwned gives
     * 63002, ServiceUnavailable or NetworkError gives 60040, and any other subtype gives 60001.
     */
    internal fun toResponseCode(exception: BillingException): Int = when (exception) {
        is BillingException.UserCanceled -> 60010
        is BillingException.ItemAlreadyOwned -> 63002
        is BillingException.ServiceUnavailable, is BillingException.NetworkError -> 60040
        else -> 60001
    }
}
