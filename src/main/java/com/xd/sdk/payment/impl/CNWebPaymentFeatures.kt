/*
 * Runs a web checkout: it checks the request, works out the payment page address and builds a
 * signed query string with the parent class. It then shows the page in a dialog fragment. Each of
 * the dialog's three callbacks closes the loading indicator, records the outcome on the payment
 * trace and forwards one result to the caller.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import androidx.core.net.toUri
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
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
import com.xd.sdk.payment.ui.CNWebPayDialogFragment

class CNWebPaymentFeatures : XDPlatformPayment() {
    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // Reuses the shared web trace only when it belongs to the same product. Otherwise a new
        // web trace is started.
        val trace = PaymentLogger.activeWebTrace?.takeIf { it.productId == paymentParams.productId }
            ?: PaymentLogTrace.web(paymentParams.productId)

        // 基本参数校验
        val checkResult = validatePayment(activity, paymentParams)
        // A failed check reports its error here. The Success branch below is then skipped, because
        // the two branches test different result types.
        if (checkResult is XDResult.Failure) {
            val error = checkResult.error
            PaymentLogger.paymentFailed(trace, errorCode = "-1", errorMsg = "validate_payment_failed: ${error.message}")
            callback.onError(error)
        }

        if (checkResult is XDResult.Success) {
            // 解析配置中的webPayUrl，为空时使用默认地址
            val webPayUrl = runCatching {
                val webPayUrl = XDConfigManager.getInstance().getXdConfig()?.webPayUrl
                // An empty configured webPayUrl is turned into null, so a blank address falls back
                // to the region's default endpoint just as a missing one does. runCatching catches
                // any exception thrown while parsing.
                webPayUrl?.ifEmpty { null }?.toUri()
                    ?: ApiEndpoint.WEB_PAY.getByRegionType().toUri()
            }.onFailure {
                // After logging and reporting, getOrNull yields null and the elvis return ends the
                // call before the loading indicator is shown.
                PaymentLogger.paymentFailed(trace, "-1", errorMsg = "parse_web_pay_url_error: ${it.message}")
                callback.onError(XDGError(60001, "parse webPayUrl error: ${it.message}"))
            }.getOrNull() ?: return

            // Must be set before generateWebPaymentParams runs, because that method copies this
            // trace's eventSessionId into the query.
            PaymentLogger.activeWebTrace = trace
            // Stays visible until one of the dialog callbacks dismisses it.
            activity.showLoading()

            val queryParameters = generateWebPaymentParams(activity, paymentParams)
            val url = HttpUtils.buildUri(webPayUrl, queryParameters).toString()
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("WebPayment url: $url")
            }

            // Built from the request before the dialog opens, so a successful payment returns
            // request data rather than anything from the web page.
            val orderInfo = buildResultOrderInfo(paymentParams)
            val fragment = CNWebPayDialogFragment.newInstance(Res.getStringValue(activity, "tds_payment_center"), url)
            fragment.setWebPayCallback(object : CNWebPayDialogFragment.WebPayCallback {
                override fun payCompleted() {
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentComplete(trace)
                    callback.onSuccess(orderInfo)
                }

                override fun payCancel() {
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentFailed(trace, "-1", "user cancel")
                    callback.onError(XDGError(60010, "payment cancelled"))
                }

                // The page's code goes only to the log. The caller always gets 60001, with a
                // fallback message when msg is null.
                override fun payFailed(code: Int, msg: String?) {
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentFailed(trace, code.toString(), msg)
                    callback.onError(XDGError(60001, msg ?: "unknown error"))
                }
            })
            fragment.show(activity.fragmentManager, "CNWebPayDialogFragment")
        }
    }

}
