/*
 * Uploads the certificate of each Google Play Billing purchase through
 * PurchaseCertificateProcessor and turns the upload outcome into payment callbacks, toasts and
 * logs. An active purchase is checked against its PaymentSession first. A match uploads with
 * loading shown and ends in notifyPaymentSuccess or notifyPaymentError. A mismatch drops into the
 * background path, which only logs. Both notify methods dismiss loading, call the session's
 * callback, run the injected resetSession unless reset is false, and then toast if the activity is
 * still alive.
 */
package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.domain.processor.CertificateUploadResult
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor

/**
 * 内部购买回调处理器：纯内部类，不实现任何公开回调接口。
 * 封装所有购买成功/失败的业务逻辑。
 */
internal class PurchaseResultHandler(
    private val purchaseCertificateProcessor: PurchaseCertificateProcessor,
    private val resetSession: () -> Unit
) {

    /**
     * 验证购买是否匹配当前会话：会话 productId 非空且出现在购买的商品列表中
     */
    private fun isSessionProductMatched(purchase: Purchase, session: PaymentSession): Boolean {
        // An empty session productId never matches, even when the purchase lists an empty product,
        // so such purchases always take the background path.
        val sessionProductId = session.productId
        return sessionProductId.isNotEmpty()
                && purchase.products.any { it == sessionProductId }
    }

    /**
     * 上传购买凭证，根据上传结果调用 onSuccess / onError
     */
    private fun processUploadCertificate(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace,
        onSuccess: (CertificateUploadResult) -> Unit,
        onError: (NetworkError) -> Unit
    ) {
        // The processor's stream is routed through NetworkObserver. A failed request goes to
        // onError, and any delivered CertificateUploadResult goes to onSuccess, including
        // PROCESSING and FAILED.
        purchaseCertificateProcessor.process(purchase, session, trace).ioToMain()
            .subscribe(object : NetworkObserver<CertificateUploadResult>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    onError(networkError)
                }

                override fun onRequestSuccess(data: CertificateUploadResult) {
                    onSuccess(data)
                }
            })
    }

    /**
     * 根据错误码解析友好错误信息
     */
    private fun resolveErrorMessage(activity: Activity, errorCode: Int): String = when (errorCode) {
        // Codes map to resource keys, and any code not listed falls back to the same key as 60001.
        // For example, 63002 shows the processing text, while 12345 shows the generic failure
        // text.
        60001 -> {
            Res.getStringValue(activity, "tds_pay_fail")
        }

        60010 -> {
            Res.getStringValue(activity, "tds_pay_cancel")
        }

        60040 -> {
            Res.getStringValue(activity, "tds_pay_net_fail")
        }

        63002 -> {
            Res.getStringValue(activity, "tds_purchase_processing")
        }

        else -> {
            Res.getStringValue(activity, "tds_pay_fail")
        }
    }

    /**
     * 处理主动购买成功回调：验证商品并上传凭证
     */
    fun handleActivePurchase(purchase: Purchase, session: PaymentSession) {
        // 1. 验证商品是否匹配
        if (!isSessionProductMatched(purchase, session)) {
            // The mismatched purchase is still uploaded, but under a fresh googleUnexpected trace.
            // This method then never calls the session's callback or resetSession, and shows no
            // loading.
            XDLogger.w("handleActivePurchase: productId not match (session=${session.productId}, purchase=${purchase.products.firstOrNull()}), fallback to background")
            handleBackgroundPurchase(purchase, PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull() ?: ""))
            return
        }

        // 2. 上传购买凭证
        val trace = session.logTrace
        // A purchase without an orderId is recorded as an empty bank trade number rather than
        // null.
        trace.bankTradeNo = purchase.orderId ?: ""
        // Loading is shown only when the session holds an activity. The notify methods dismiss
        // loading unconditionally, so a missing activity is harmless there.
        session.activity?.let { LoadingManager.showLoading(it) }
        processUploadCertificate(
            purchase,
            session,
            trace,
            onSuccess = { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS -> {
                        // 3. 上传成功，发送支付事件
                        EventTrackerManager.trackPurchaseEvent(
                            orderId = session.orderContext.gameOrderId,
                            productId = session.orderContext.productId,
                            revenue = (session.priceInfo?.price ?: 0.0).toString(),
                            currency = session.priceInfo?.currency ?: "USD",
                            quantity = purchase.quantity.toString()
                        )
                        notifyPaymentSuccess(session)
                    }

                    // A still-processing upload is reported to the caller as error 63002, so the
                    // toast shows the processing text rather than a failure.
                    CertificateUploadResult.PROCESSING -> {
                        notifyPaymentError(session, 63002, "订单处理中")
                    }

                    CertificateUploadResult.FAILED -> {
                        notifyPaymentError(session, 60001, "上传凭证失败")
                    }
                }
            },
            onError = { networkError ->
                XDLogger.e("handleActivePurchase failed: ${networkError.detailMsg}")
                notifyPaymentError(session, 60001, "上传凭证失败:${networkError.detailMsg}")
            }
        )
    }

    /**
     * 处理非主动购买（后台恢复）成功回调：仅上传凭证，不通知用户回调
     */
    fun handleBackgroundPurchase(purchase: Purchase, trace: PaymentLogTrace) {
        // tradeNo comes from the purchase's account identifiers and is empty when they are absent.
        trace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        trace.bankTradeNo = purchase.orderId ?: ""
        // A null session is passed to the processor, and neither notify method is called, so no
        // callback, loading, toast or session reset follows from a background upload.
        processUploadCertificate(
            purchase,
            null,
            trace,
            onSuccess = { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS -> {
                        XDLogger.i("upload purchase certificate success outside the payment process.")
                    }

                    CertificateUploadResult.PROCESSING -> {
                        XDLogger.i("upload purchase certificate is processing outside the payment process.")
                    }

                    CertificateUploadResult.FAILED -> {
                        // 后台任务无需报告支付错误到用户，记录日志即可
                        XDLogger.w("delayed purchase fulfillment failed, for productId: ${purchase.products.firstOrNull()}")
                    }
                }
            },
            onError = { networkError ->
                XDLogger.e("handleBackgroundPurchase failed: ${networkError.detailMsg}")
            }
        )
    }

    /**
     * 通知支付失败
     * @param reset 是否通过 resetSession 回调重置 session
     */
    fun notifyPaymentError(
        paymentSession: PaymentSession?,
        errorCode: Int,
        message: String,
        reset: Boolean = true
    ) {
        // Steps run in a fixed order: dismiss loading, notify the callback, reset, toast, then
        // log. The toast and log read the paymentSession parameter, so they still see the activity
        // and trace after resetSession has run.
        LoadingManager.dismissLoading()
        paymentSession?.paymentCallback?.onError(XDGError(errorCode, message))
        if (reset) {
            resetSession()
        }
        val activity = paymentSession?.activity
        activity?.let { act ->
            if (ActivityUtils.isActivityAlive(act)) {
                val friendlyMsg = resolveErrorMessage(act, errorCode)
                ToastUtils.showShort(act, friendlyMsg)
            }
        }
        // With a null session, the failure is logged with a null trace but still carries the code
        // and message.
        PaymentLogger.paymentFailed(paymentSession?.logTrace, errorCode.toString(), message)
    }

    /**
     * 通知支付成功
     * @param reset 是否通过 resetSession 回调重置 session
     */
    fun notifyPaymentSuccess(paymentSession: PaymentSession?, reset: Boolean = true) {
        LoadingManager.dismissLoading()
        // Success carries no data, and the callback receives Unit.
        paymentSession?.paymentCallback?.onSuccess(Unit)
        if (reset) {
            resetSession()
        }
        paymentSession?.activity?.let { act ->
            if (ActivityUtils.isActivityAlive(act)) {
                ToastUtils.showShort(act, Res.getStringValue(act, "tds_pay_success"))
            }
        }
    }
}
