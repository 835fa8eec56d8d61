/*
 * Adds analytics logging to calls to the payment service. Order, pre-check and upload methods log
 * a start event as soon as they are called, before anything subscribes. They then attach
 * doOnSuccess, doOnNext and doOnError side effects that report success or failure to PaymentLogger
 * against an optional trace. Those side effects run only when the returned stream is subscribed,
 * and they never change its values or errors. Order creation writes the returned trade number into
 * the trace, so later events carry it. Query methods pass results through without logging.
 */
package com.xd.sdk.payment.utils

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.service.PaymentApi

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response

object PaymentApiManager {

    /**
     * Built once, on first use and under a lock, and then shared by all callers, so Api must be
     * ready before the first request.
     */
    private val paymentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(PaymentApi::class.java)
    }

    @JvmStatic
    fun createOrder(
        params: ScanQRCodeCheckPayParams,
        paymentLogTrace: PaymentLogTrace?,
    ): Observable<Response<CheckPayResult>> {
        // Logged at call time, even if the returned Observable is never subscribed.
        PaymentLogger.createOrder(paymentLogTrace)

        return paymentApi.createScanQRCodeOrder(params)
            .toObservable()
            .doOnNext { response ->
                val checkPayResult = response.body()
                // An HTTP error, or a body without payUrl, is logged as a failure, but the
                // response is still emitted for the caller to inspect.
                if (!response.isSuccessful || checkPayResult?.payUrl.isNullOrEmpty()) {
                    PaymentLogger.orderCreateFailed(
                        paymentLogTrace,
                        errorCode = "-1",
                        errorMsg = "error create internal order, payUrl is null or empty"
                    )
                } else {
                    // A missing tradeNo or body is stored as an empty string.
                    paymentLogTrace?.tradeNo = checkPayResult?.tradeNo ?: ""
                    PaymentLogger.orderCreateSuccess(paymentLogTrace)
                }
            }
            .doOnError { throwable ->
                XDLogger.e("createOrder error: $throwable")
                // An XDGError keeps its server code and debug message; any other throwable is
                // logged as code -1 with its message, which may be null.
                val (errorCode, errorMsg) = if (throwable is XDGError) {
                    throwable.code.toString() to throwable.detailDebugMsg
                } else {
                    "-1" to throwable.message
                }
                PaymentLogger.orderCreateFailed(
                    paymentLogTrace,
                    errorCode = errorCode,
                    errorMsg = errorMsg
                )
            }
    }

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        // With no config or appId loaded, an empty appId is sent rather than failing locally.
        return paymentApi.queryScanQRCodeOrderStatus(
            XDConfigManager.getInstance().xdConfig?.appId ?: "",
            tradeNo
        )
            .toObservable()
    }

    @JvmStatic
    fun queryGameProductSkuInfo(
        productIds: List<String>?,
        channelType: String?
    ): Observable<List<ProductSkuInfo>> {
        return paymentApi.queryGameProductSkuInfo(productIds.toQueryString(), channelType)
            .toObservable()
    }

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> {
        return paymentApi.queryGameProductSkuInfoV2(productIds.toQueryString())
    }

    /**
     * Example: listOf("a", "b") becomes "a,b"; a null or empty list becomes "".
     */
    private fun List<String>?.toQueryString(): String {
        return if (this.isNullOrEmpty()) "" else joinToString(",")
    }

    @JvmStatic
    fun channelPreCheck(params: ChannelPreCheckParams, paymentLogTrace: PaymentLogTrace?): Single<ChannelPreCheckConfig> {
        // Logged at call time, before subscription.
        PaymentLogger.channelPreCheck(paymentLogTrace)
        return paymentApi.channelPreCheck(params)
            .doOnSuccess {
                // A success with no url is logged as a failure but is still emitted to the
                // subscriber.
                if (it.url.isNullOrEmpty()) {
                    PaymentLogger.channelPreCheckFailed(paymentLogTrace, "url is null or empty.")
                } else {
                    PaymentLogger.openChannelPreCheckWeb(paymentLogTrace)
                }
            }
            .doOnError {
                PaymentLogger.channelPreCheckFailed(paymentLogTrace, it.message)
            }
    }

    @JvmStatic
    fun checkGoogleThirdPartyStatus(params: CheckGoogleThirdPartyParams, paymentLogTrace: PaymentLogTrace?): Single<GoogleThirdPartyConfig> {
        PaymentLogger.checkThird(paymentLogTrace)
        return paymentApi.checkGoogleThirdPartyStatus(params)
            .doOnSuccess {
                // As in channelPreCheck, a missing url is logged as a failure while the value
                // still goes downstream.
                if (it.url.isNullOrEmpty()) {
                    PaymentLogger.checkThirdFailed(paymentLogTrace, "url is null or empty.")
                } else {
                    PaymentLogger.openWeb(paymentLogTrace)
                }
            }
            .doOnError {
                PaymentLogger.checkThirdFailed(paymentLogTrace, it.message)
            }
    }

    @JvmStatic
    fun queryRepayOrders(): Single<RepayOrdersResponse> {
        // With no user, or an empty user id, the Single fails with code 60001 and no request is
        // made.
        val userId = GlobalUserStore.INSTANCE.getCurrentXDUser()?.id
        return if (userId.isNullOrEmpty())
            Single.error(XDGError(60001, "please login first"))
        else
            paymentApi.fetchRepayOrders(userId)
    }

    @JvmStatic
    fun createInternalOrder(
        params: CheckPayParams,
        paymentLogTrace: PaymentLogTrace?,
    ): Single<CheckPayResult> {
        PaymentLogger.createOrder(paymentLogTrace)
        return paymentApi.createInternalOrder(params)
            .doOnSuccess {
                // The trade number is copied into the trace before the success check, so failure
                // logs carry it too.
                if (it != null) {
                    paymentLogTrace?.tradeNo = it.tradeNo
                }
                // A result the server returned without an error can still be logged as a failure
                // here; it is emitted unchanged either way.
                if (isInternalOrderSuccess(it)) {
                    PaymentLogger.orderCreateSuccess(paymentLogTrace)
                } else {
                    PaymentLogger.orderCreateFailed(
                        paymentLogTrace,
                        errorCode = "-1",
                        errorMsg = getInternalOrderFailureReason(it),
                    )
                }
            }
            .doOnError { throwable ->
                XDLogger.e("createInternalOrder error: $throwable")
                // Same mapping as in createOrder: XDGError gives its code and debug message, other
                // errors give -1 and a message that may be null.
                val (errorCode, errorMsg) = if (throwable is XDGError) {
                    throwable.code.toString() to throwable.detailDebugMsg
                } else {
                    "-1" to throwable.message
                }
                PaymentLogger.orderCreateFailed(
                    paymentLogTrace,
                    errorCode = errorCode,
                    errorMsg = errorMsg
                )
            }
    }

    /**
     * Success depends on region: CN needs a non-empty payUrl, other regions need only a non-empty
     * tradeNo, and a null result always fails.
     */
    private fun isInternalOrderSuccess(checkPayResult: CheckPayResult?): Boolean {
        checkPayResult ?: return false
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            !checkPayResult.payUrl.isNullOrEmpty()
        } else {
            !checkPayResult.tradeNo.isNullOrEmpty()
        }
    }

    /**
     * Follows the branches of isInternalOrderSuccess, so the logged reason names the field that
     * was checked.
     */
    private fun getInternalOrderFailureReason(checkPayResult: CheckPayResult?): String {
        checkPayResult ?: return "create internal order, checkPayResult is null"
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            "create internal order, payUrl is null or empty"
        } else {
            "create internal order, tradeNo is null or empty"
        }
    }

    @JvmStatic
    fun uploadPayCertificate(params: UploadCertificateParams, paymentLogTrace: PaymentLogTrace?): Single<SubmitOrderResult> {
        // Product id, trade number and bank trade number go with every upload event, so each event
        // can be matched to its purchase.
        PaymentLogger.uploadPurchaseToken(
            paymentLogTrace,
            params.productId,
            params.tradeNo,
            params.bankTradeNo
        )
        return paymentApi.uploadPayCertificate(params)
            .doOnSuccess {
                // A result with isSuccess false is logged as a failure but is still passed to the
                // subscriber.
                if (it.isSuccess) {
                    PaymentLogger.uploadPurchaseTokenSuccess(
                        paymentLogTrace,
                        params.productId,
                        params.tradeNo,
                        params.bankTradeNo
                    )
                } else {
                    PaymentLogger.uploadPurchaseTokenFailed(
                        paymentLogTrace,
                        params.productId,
                        params.tradeNo,
                        params.bankTradeNo,
                        errorCode = "-1",
                        errorMsg = "submitOrderResult isSuccess false"
                    )
                }
            }
            .doOnError { throwable ->
                XDLogger.e("uploadPayCertificate error: $throwable")
                // Unlike the order methods, a null message is replaced with "unknown error".
                val (errorCode, errorMsg) = if (throwable is XDGError) {
                    throwable.code.toString() to throwable.detailDebugMsg
                } else {
                    "-1" to (throwable.message ?: "unknown error")
                }
                PaymentLogger.uploadPurchaseTokenFailed(
                    paymentLogTrace,
                    params.productId,
                    params.tradeNo,
                    params.bankTradeNo,
                    errorCode = errorCode,
                    errorMsg = errorMsg
                )
            }
    }

}
