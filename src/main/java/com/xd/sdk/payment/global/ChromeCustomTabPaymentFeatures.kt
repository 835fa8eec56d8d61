/*
 * Runs a browser-based checkout for a validated payment request. It picks the pay page address
 * from the SDK config, or the region default when that is missing or empty. It then creates a
 * trace and makes it the active web trace, shows loading, and adds the query parameters and the
 * Custom Tab redirect address. Finally it opens a WebPaymentFragment. Each of the fragment's three
 * outcomes dismisses the loading, records the result on the trace, and then reports to the caller.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import androidx.core.net.toUri
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.cct.CustomTabUtils
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.impl.XDPlatformPayment
import com.xd.sdk.payment.ui.WebPaymentFragment

/**
 * Web 支付实现类（使用 Chrome Custom Tabs）
 * 通过 [WebPaymentFragment] 打开支付页面，支付结果通过 [WebPaymentFragment.WebPayCallback] 回调
 */
class ChromeCustomTabPaymentFeatures : XDPlatformPayment() {

    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // 首先进行通用参数验证
        val validationResult = validatePayment(activity, paymentParams)
        when (validationResult) {
            is XDResult.Success -> {
                // 获取Web支付URL，未配置时使用默认地址
                val webPayUrl = runCatching {
                    // `let` is called without `?.`, so a null config also reaches `isNullOrEmpty`
                    // and falls back to the region default.
                    XDConfigManager.getInstance().getXdConfig()?.webPayUrl.let {
                        if (it.isNullOrEmpty()) ApiEndpoint.WEB_PAY.getByRegionType() else it
                    }.toUri()
                }.getOrElse { e ->
                    callback.onError(XDGError(60001, "parse webPayUrl error: ${e.message}"))
                    // This return exits payWithParams itself, so no trace is created and loading
                    // is never shown.
                    return
                }
                
                // 创建支付追踪对象
                val paymentTrace = PaymentLogTrace.web(paymentParams.productId)
                // Every web payment overwrites the active trace, so a second payment replaces the
                // first one's trace.
                PaymentLogger.activeWebTrace = paymentTrace
                PaymentLogger.logPaymentRequest(paymentTrace)

                // 显示加载状态
                activity.showLoading()

                // 拼接 Web 支付链接
                val queryStr = generateWebPaymentParams(activity, paymentParams).toMutableMap()
                // This is set after the generated parameters are copied, so it replaces any
                // redirect_uri they already contain.
                queryStr["redirect_uri"] = CustomTabUtils.getCCTRedirectUrl()
                val url = HttpUtils.buildUri(webPayUrl, queryStr).toString()
                // The full URL, including every query parameter, is logged only in debuggable
                // builds.
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("WebPayment url: $url")
                }
                // The result is built from the request parameters, because the web callbacks carry
                // no order data.
                val orderInfo = buildResultOrderInfo(paymentParams)
                WebPaymentFragment.newInstance(url, object : WebPaymentFragment.WebPayCallback {
                    override fun payCancel() {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentFailed(paymentTrace, "-1", "user cancel")
                        // Cancellation reports code 60010, while page errors use 60001, the same
                        // code as a bad pay URL. Both record "-1" on the trace.
                        callback.onError(XDGError(60010, "payment cancelled"))
                    }

                    override fun payCompleted() {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentComplete(paymentTrace)
                        callback.onSuccess(orderInfo)
                    }

                    override fun payError(errorInfo: String?) {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentFailed(paymentTrace, "-1", errorInfo)
                        // A null errorInfo reaches the trace as null but reaches the caller as
                        // "unknown error".
                        callback.onError(XDGError(60001, errorInfo ?: "unknown error"))
                    }
                }).show(activity.fragmentManager, "WebPaymentFragment")
            }
            is XDResult.Failure -> {
                // 验证失败，直接返回错误结果
                callback.onError(validationResult.error)
                return
            }
        }
    }
}
