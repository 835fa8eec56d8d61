/*
 * Wraps the payment service with Rx calls for creating scan-to-pay orders, looking up product
 * SKUs, polling order status and listing refund records. The service is built once, lazily, and
 * shared by all calls. Order creation reports its outcome to the payment logger on both the error
 * path and the response path, while the other calls pass straight through after building their
 * arguments.
 */
package com.xd.intl.payment.utils

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.OrderStatusData
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.service.PaymentApi

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

object PaymentApiManager {

    /**
     * Created on first use under a lock, so concurrent first callers share one instance.
     */
    private val paymentApi: PaymentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        PaymentServiceHelper.getService(PaymentApi::class.java)
    }

    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams): Observable<Response<CheckPayResult>> {
        PaymentLogger.getInstance().createOrder()
        // Errors are logged with the XDGError code and debug message when available, otherwise
        // with code -1, then re-emitted unchanged so subscribers still receive them.
        val observable = paymentApi.createScanQRCodeOrder(params).onErrorResumeNext(
            Function<Throwable, Observable<Response<CheckPayResult>>> { throwable ->
                XDLogger.e("createInternalOrder error: $throwable")
                if (throwable is XDGError) {
                    PaymentLogger.getInstance().orderCreateFailed(throwable.code.toString(), throwable.detailDebugMsg)
                } else {
                    PaymentLogger.getInstance().orderCreateFailed("-1", throwable.message)
                }
                Observable.error(throwable)
            }
        )

        // A response that is unsuccessful or has no body still passes downstream; here it is only
        // logged as a failure.
        return observable.flatMap { response ->
            if (response != null && response.isSuccessful && response.body() != null) {
                // A missing trade number is recorded as an empty string.
                PaymentLogger.getInstance().setPaymentProcessTradeNo(response.body()?.tradeNo ?: "")
                PaymentLogger.getInstance().orderCreateSuccess()
            } else {
                PaymentLogger.getInstance().orderCreateFailed(
                        "-1",
                        "error create internal order, checkPayResult is null"
                )
            }
            Observable.just(response)
        }
    }

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> {
        // For example ["a","b"] becomes "a,b"; a null list sends an empty string.
        val idString = productIds?.joinToString(",") ?: ""
        return paymentApi.queryGameProductSkuInfoV2(idString)
    }

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        // Without a loaded config the app id sent is empty.
        return paymentApi.queryScanQRCodeOrderStatus(XDConfigManager.getInstance().xdConfig?.appId ?: "", tradeNo)
    }

    @JvmStatic
    fun queryRepayOrders(): Observable<RefundDetailsWrapper> {
        val currentXDUser = GlobalUserStore.currentXDUser
        val userId = currentXDUser?.id
        // Fails immediately without a network call when no user is signed in or the user id is
        // empty.
        return if (userId.isNullOrEmpty()) {
            Observable.error(XDGError(-1, "please login first"))
        } else {
            paymentApi.fetchRefundList(userId)
        }
    }

}
