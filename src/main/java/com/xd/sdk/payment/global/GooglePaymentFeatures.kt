/*
 * Connects the payment interface to BillingPaymentManager for direct Google Play billing.
 * Purchases and pending-purchase restores wrap the caller's callback. The wrapper dismisses
 * loading and replaces the billing result with an XDGOrderInfo built from the request.
 * payWithParams validates first, then logs a request trace and shows loading before starting
 * billing. The restore path uses a separate restore trace and does neither. Queries go straight to
 * the manager, and product details are converted into XDGProductInfo.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.impl.BasePayment

/**
 * Google 平台的支付实现类（使用 billing 直连支付）
 * 处理当前支付流程（无需web）
 */
class GooglePaymentFeatures : BasePayment(), IPaymentFeatures {

    override fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        // Unlike payWithParams, this path does no validation and does not call logPaymentRequest.
        val paymentTrace = PaymentLogTrace.googleRestore(paymentParams.productId)
        val orderInfo = buildResultOrderInfo(paymentParams)
        // Both outcomes dismiss the loading indicator, although this method never shows one
        // itself. As in payWithParams, the caller receives the `orderInfo` built from the params.
        val localCallback = object : PaymentResultCallback<Any> {
            override fun onError(xdgError: XDGError) {
                LoadingManager.dismissLoading()
                callback.onError(xdgError)
            }

            override fun onSuccess(data: Any) {
                LoadingManager.dismissLoading()
                callback.onSuccess(orderInfo)
            }
        }
        // Completion comes only through localCallback, so this method returns before the restore
        // finishes.
        BillingPaymentManager.handlePromotionPurchases(activity, paymentParams, paymentTrace, localCallback)
    }

    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // 参数校验直接复用 BasePayment.validatePayment
        val validationResult = validatePayment(activity, paymentParams)
        // The Success branch is empty, so execution continues below the when expression. Only
        // Failure returns early.
        when (validationResult) {
            is XDResult.Success -> {
                // 验证通过，继续支付流程
            }
            is XDResult.Failure -> {
                // 验证失败，直接返回错误
                callback.onError(validationResult.error)
                return
            }
        }
        // 创建支付追踪对象
        val paymentTrace = PaymentLogTrace.google(paymentParams.productId)
        // 记录支付请求
        PaymentLogger.logPaymentRequest(paymentTrace)
        // 显示加载状态
        activity.showLoading()

        // Whatever data billing passes to onSuccess is discarded. The caller receives this
        // request-derived order info instead.
        val orderInfo = buildResultOrderInfo(paymentParams)
        val localCallback = object : PaymentResultCallback<Any> {
            override fun onError(xdgError: XDGError) {
                LoadingManager.dismissLoading()
                callback.onError(xdgError)
            }

            override fun onSuccess(data: Any) {
                LoadingManager.dismissLoading()
                callback.onSuccess(orderInfo)
            }
        }
        // The billing flow receives an order context derived from the parameters, not the raw
        // parameters.
        val orderContext = BillingOrderContext.fromPaymentParams(paymentParams)
        BillingPaymentManager.startPaymentProcess(activity, orderContext, paymentTrace, localCallback)
    }

    override fun queryPendingPurchases(callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        // The caller's callback is passed unwrapped, so no loading is shown or dismissed and no
        // trace is recorded.
        BillingPaymentManager.queryPromotionPurchases(callback = callback)
    }

    override fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<in List<XDGProductInfo>>
    ) {
        // Adapts billing product details to the public product type, and forwards errors
        // unchanged.
        val delegateCallback = object : PaymentResultCallback<List<GoogleProductDetails>> {
            override fun onError(xdgError: XDGError) {
                callback.onError(xdgError)
            }

            override fun onSuccess(data: List<GoogleProductDetails>) {
                callback.onSuccess(
                    // 转换为 XDGProductInfo 列表返回给接口层
                    data.map {
                        XDGProductInfo(
                            it.productId,
                            it.oneTimePurchaseOfferDetailsList.firstOrNull()?.formattedPrice ?: "",
                            it.name,
                            it.description
                        )
                    }
                )
            }
        }
        // 调用内部查询
        BillingPaymentManager.queryWithProductIds(productIds, delegateCallback)
    }
}
