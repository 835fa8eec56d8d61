/*
 * Uploads a Google Play purchase's certificate to the business server once per purchase token.
 * After a successful upload it hands the purchase to NotifyPurchaseProcessedProcessor. process
 * claims the token in the shared processingTokens set, builds UploadCertificateParams from the
 * purchase and the optional session, and returns the outcome of one upload to the caller. A
 * non-success result or an error starts a separate background chain that re-uploads every 5
 * seconds until the server reports success. The token leaves the set only on a success path, so
 * repeated or concurrent calls for the same purchase get PROCESSING until then.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.Purchase
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.data.repository.PaymentRepository
import com.xd.sdk.payment.global.internal.PaymentSession
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 证书上传处理器
 *
 * 通过 [PaymentRepository] 上传购买凭证到业务服务器。
 *
 * Constructor parameters:
 * @param paymentRepository 订单仓库，提供证书上传接口
 * @param billingRepository Google Billing 仓库，用于创建默认的后台通知处理器
 * @param notifyPurchaseProcessedProcessor 后台通知处理器，支持依赖注入覆盖
 */
internal class PurchaseCertificateProcessor(
    private val paymentRepository: PaymentRepository,
    private val billingRepository: BillingRepository,
    private val notifyPurchaseProcessedProcessor: NotifyPurchaseProcessedProcessor = NotifyPurchaseProcessedProcessor(
        billingRepository
    )
) {

    /**
     * Thread-safe set of purchase tokens being uploaded; process adds a token and only
     * notifyPurchaseProcessedInBackground removes it, so it stays here while background retries
     * for it run.
     */
    private val processingTokens = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    companion object {
        private const val RETRY_DELAY_SECONDS = 5L
    }

    /**
     * 处理购买证书的核心工作流
     *
     * 1. 幂等校验 — 通过 processingTokens（keyed by purchaseToken）避免并发重复上传
     * 2. 首次上传 — 通过 paymentRepository 上传购买凭证到 server
     * 3. 上传成功 — 后台通知购买已处理
     * 4. 上传失败或出错 — 触发后台重试（每次间隔 5 秒，直至成功），重试成功后通知购买已处理
     */
    fun process(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ): Single<CertificateUploadResult> {
        val token = purchase.purchaseToken
        // 幂等校验：purchaseToken 已在处理队列中，直接返回 PROCESSING
        if (!processingTokens.add(token)) {
            XDLogger.i("skip uploadPayCertificate, purchase for productId: ${purchase.products.firstOrNull()} is processing...")
            return Single.just(CertificateUploadResult.PROCESSING)
        }

        // 构建上传参数
        val params = buildUploadCertificateParams(purchase, session)

        return paymentRepository.uploadPayCertificate(params, trace)
            .map { result ->
                if (result.isSuccess) {
                    notifyPurchaseProcessedInBackground(purchase, session, trace)
                    CertificateUploadResult.SUCCESS
                } else {
                    // The caller gets FAILED at once while the retry chain runs on its own; the
                    // token stays claimed.
                    triggerBackgroundRetry(params, purchase, session, trace)
                    CertificateUploadResult.FAILED
                }
            }
            .onErrorResumeNext { error ->
                XDLogger.e("uploadPayCertificate first attempt error: ${error.message}")
                // The retry is started before the error is passed on, so the caller sees the
                // original error while uploading continues in the background.
                triggerBackgroundRetry(params, purchase, session, trace)
                Single.error(error)
            }
    }

    private fun buildUploadCertificateParams(purchase: Purchase, session: PaymentSession?): UploadCertificateParams {
        val param = session?.orderContext
        // productId 兜底：purchase.products.first() → session.productId
        val productId = purchase.products.firstOrNull() ?: session?.productId.orEmpty()
        return UploadCertificateParams(
            outTradeNo = param?.gameOrderId.orEmpty(),
            productId = productId,
            rawCallback = purchase.purchaseToken,
            tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId?.takeIf { it.isNotEmpty() }
                ?: param?.orderId
                ?: "",
            bankTradeNo = purchase.orderId.orEmpty(),
            orderType = param?.orderType ?: 0,
            roleId = param?.roleId.orEmpty(),
            serverId = param?.serverId.orEmpty(),
            gameExt = param?.ext.orEmpty()
        )
    }


    /**
     * 从 [processingTokens] 移除该 purchaseToken，并交给 [notifyPurchaseProcessedProcessor] 处理。
     */
    private fun notifyPurchaseProcessedInBackground(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        // Removing the token before notifying lets a later process call for the same purchase
        // upload again.
        processingTokens.remove(purchase.purchaseToken)
        notifyPurchaseProcessedProcessor.process(purchase, session, trace)
    }

    /**
     * 后台重试：延迟 5 秒上传证书；结果非成功或出错时每隔 5 秒重新上传，直至成功
     */
    private fun triggerBackgroundRetry(
        params: UploadCertificateParams,
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace
    ) {
        // The upload starts when the chain is subscribed below; delay only holds back its result
        // by 5 seconds.
        paymentRepository.uploadPayCertificate(params, trace)
            .doOnSubscribe {
                XDLogger.i("retry uploadPayCertificate for productId: ${params.productId}")
            }
            .delay(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
            // 结果非成功时转为错误，以便进入重试
            .flatMap { result ->
                if (result.isSuccess) {
                    Single.just(result)
                } else {
                    Single.error<SubmitOrderResult>(IllegalStateException("uploadPayCertificate result is not success."))
                }
            }
            // 出错后等待 5 秒重新订阅上传
            .retryWhen { errorFlow ->
                errorFlow.flatMap { throwable ->
                    XDLogger.i("retry uploadPayCertificate due to error: ${throwable.message}")
                    // Each upstream error, including a non-success result turned into an error,
                    // waits 5 seconds and then resubscribes, which sends a fresh upload; there is
                    // no attempt limit.
                    Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                }
            }
            .map { result ->
                val success = result.isSuccess
                XDLogger.i("uploadPayCertificate background retry result ${result.isSuccess}")
                if (success) {
                    notifyPurchaseProcessedInBackground(purchase, session, trace)
                }
                // Only successful results get past the flatMap, so success is true here and the
                // result is reported as SUCCESS.
                CertificateUploadResult.SUCCESS
            }
            .observeOn(Schedulers.io())
            .subscribe(object : DisposableSingleObserver<CertificateUploadResult>() {
                override fun onSuccess(t: CertificateUploadResult) {
                    XDLogger.i("uploadPayCertificate background retry complete")
                }

                override fun onError(e: Throwable) {
                    XDLogger.e("uploadPayCertificate background retry failed: ${e.message}")
                }
            })
    }

}
