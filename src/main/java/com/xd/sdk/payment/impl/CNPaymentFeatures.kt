/*
 * Runs a native in-app purchase as a chain of steps: it validates the request, fetches the
 * product's SKU to get its sale price, checks that price against a compliance limit, and asks the
 * server for a channel pre-check. It then opens a pre-check web page, hands off to web payment in
 * sandbox or cloud, or shows a checkout dialog. Each step is an asynchronous Rx call delivered on
 * the main thread, and the next step starts from the previous one's success handler, so the stages
 * run strictly in order. One PaymentLogTrace travels through every step, and most failures go
 * through notifyPaymentResult, which logs the failure and then calls the caller's callback.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.entities.ADsPurchaseBean
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckExtraParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckUrlParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.ui.checkout.CheckoutDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.observers.DisposableSingleObserver
import java.math.BigDecimal

/**
 * 国内版支付功能实现类
 * 
 * 继承自XDPlatformPayment，实现国内版特有的支付功能
 */
class CNPaymentFeatures() : XDPlatformPayment() {

    override fun payWithParams(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<in XDGOrderInfo>) {
        val validateResult = validatePayment(activity, paymentParams)
        // 验证失败直接返回错误
        if (validateResult is XDResult.Failure) {
            // The error goes straight to the caller before any trace exists, so PaymentLogger
            // records nothing for a validation failure.
            callback.onError(validateResult.error)
            return
        }
        // 验证成功，创建支付追踪并执行支付流程
        if (validateResult is XDResult.Success) {
            // The trace is created only after validation passes. This same object is passed to
            // every later step, and its eventSessionId is sent in the pre-check URL params.
            val createdPaymentTrace = PaymentLogTrace.nativePay(paymentParams.productId)
            PaymentLogger.logPaymentRequest(createdPaymentTrace)
            startPaymentFlow(activity, paymentParams, createdPaymentTrace, callback)
        }
    }

    /**
     * 开始支付流程
     */
    private fun startPaymentFlow(activity: Activity, paymentParams: XDGPaymentParams, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // 查询商品详细信息，根据salePrice判断是否需要风控检查
        fetchProductSkuInfo(activity, paymentParams, trace, callback)
    }
    /**
     * 查询商品详细信息
     */
    private fun fetchProductSkuInfo(activity: Activity, paymentParams: XDGPaymentParams, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // The loading indicator shown here is dismissed in both onSuccess and onFailure, so it
        // closes whichever way the query ends.
        activity.showLoading()
        // The query sends a one-element list holding only this productId, together with the
        // current target region.
        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(listOf(paymentParams.productId), EnvHelper.getTargetCountryOrRegion())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<List<ProductSkuInfo>> {
                override fun onSuccess(productSkuInfoList: List<ProductSkuInfo>) {
                    LoadingManager.dismissLoading()
                    // Only the first SKU is used. An empty list ends the payment with error 60001,
                    // logged through notifyPaymentResult.
                    val productSkuInfo = productSkuInfoList.firstOrNull()
                    if (productSkuInfo == null) {
                        notifyPaymentResult(callback, trace, e = XDGError(60001, "query product sku info result is null or empty."))
                        return
                    }
                    checkPaymentLimit(activity, paymentParams, productSkuInfo, trace, callback)
                }

                override fun onFailure(errorCode: Int, e: XDGError) {
                    LoadingManager.dismissLoading()
                    notifyPaymentResult(callback, trace, e = e)
                }
            }))
    }

    /**
     * 调用TapComplianceHelper.checkPaymentEnable单独处理金额是否超限的判断逻辑
     */
    private fun checkPaymentLimit(activity: Activity, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // 将salePrice从String类型转为以分为单位的int类型
        val amountFen = resolvePriceFen(productSkuInfo.salePrice)

        // resolvePriceFen returns 0 for a null, unparsable or zero price, and a negative number
        // for a negative price. All of these skip the compliance check, so "abc" becomes 0 and
        // goes straight to the pre-check.
        if (amountFen <= 0) {
            // 无法解析金额时跳过限额检查，直接进入渠道预校验流程
            performChannelPreCheck(activity, paymentParams, productSkuInfo, trace, callback)
            return
        }
        // Unlike the other requests, no subscribeOn is applied here. Only the delivery of the
        // result is moved to the main thread.
        TapComplianceHelper.checkPaymentEnable(activity, amountFen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Boolean>() {
                override fun onSuccess(allowed: Boolean) {
                    if (allowed) {
                        XDLogger.i("check payment enable: allowed")
                        // 允许支付后进入渠道预校验流程
                        performChannelPreCheck(activity, paymentParams, productSkuInfo, trace, callback)
                    } else {
                        XDLogger.i("unexpected result false, checkPaymentLimit failed")
                        // A false answer ends the payment here, and the pre-check is never
                        // requested.
                        notifyPaymentResult(callback, trace, e = XDGError(63003, "Payment failed: price exceed"))
                    }
                }

                // An error from the limit check also ends the payment rather than skipping the
                // check.
                override fun onError(e: Throwable) {
                    XDLogger.e("checkPaymentLimit failed: ${e.message}")
                    notifyPaymentResult(callback, trace, e = XDGError(60001, "Payment failed: price exceed",))
                }
            })
    }

    /**
     * 调用接口拉取渠道预检校验
     */
    private fun performChannelPreCheck(activity: Activity, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // Loading is shown again for the pre-check request, and both handlers dismiss it.
        activity.showLoading()
        val channelPreCheckParams = createChannelPreCheckParams(activity, paymentParams, productSkuInfo, trace)
        PaymentApiManager.channelPreCheck(channelPreCheckParams, trace)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<ChannelPreCheckConfig>() {
                // A non-empty url means the channel wants its own page first. A null or empty url
                // goes to the normal checkout path.
                override fun onSuccess(config: ChannelPreCheckConfig) {
                    LoadingManager.dismissLoading()
                    val preCheckUrl = config.url
                    if (!preCheckUrl.isNullOrEmpty()) {
                        openChannelPreCheckWeb(activity, preCheckUrl, paymentParams, productSkuInfo, trace, callback)
                    } else {
                        // url为空，直接进入正常支付流程
                        continueNormalPayment(activity, paymentParams, productSkuInfo, trace, callback)
                    }
                }

                // A failed pre-check request does not stop the payment. It continues exactly as if
                // the server had returned no url.
                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    continueNormalPayment(activity, paymentParams, productSkuInfo, trace, callback)
                }
            })
    }
    /**
     * 构建渠道预校验请求参数
     */
    private fun createChannelPreCheckParams(activity: Activity, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace): ChannelPreCheckParams {
        val sdkVersion = "7.7.3"// 端上sdk版本
        val clientId = XDConfigManager.getInstance().xdConfig?.appId ?: "" // 开发者clientId
        // takeIf turns an empty region into null, so a missing region and an empty one are both
        // sent as null.
        val regionCode = EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() } // 国家或区域代码
        val lang = Res.INSTANCE.lang // 语种
        // This result becomes the wxApp flag below, sent as "1" when WeChat is installed and "0"
        // when it is not.
        val wechatInstalled = WeChatUtils.isWeChatAppInstalled(activity)
        // The price sent in extra is recomputed in fen from the same salePrice and widened to
        // Long. A price of "6.00" is sent as 600, and an unparsable one as 0.
        return ChannelPreCheckParams(
            channelType = 25,
            productSkuCode = paymentParams.productId,
            roleId = paymentParams.roleId,
            serverId = paymentParams.serverId,
            urlParams = ChannelPreCheckUrlParams(
                orderId = paymentParams.gameOrderId,
                extras = paymentParams.ext,
                region = regionCode,
                appId = clientId,
                lang = lang,
                eventSessionId = trace.eventSessionId, //端上上报数据的trackId
                sdkVer = sdkVersion,
                platform = "Android",
                wxApp = if (wechatInstalled) "1" else "0",
                redirectUri = "",
                env = "pt_sandbox_pay"
            ),
            extra = ChannelPreCheckExtraParams(
                productId = paymentParams.productId,
                price = resolvePriceFen(productSkuInfo.salePrice).toLong()
            )
        )
    }


    /**
     * 准备正常的支付流程（渠道预校验未拦截时使用）
     */
    private fun continueNormalPayment(activity: Activity, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // 沙箱和云端环境，复用web支付逻辑
        if (isRunInSandboxOrCloud()) {
            // In sandbox or cloud, the trace is marked as a web fallback and stored in the shared
            // PaymentLogger.activeWebTrace. Then a new CNWebPaymentFeatures runs with the original
            // params and callback, because the web flow receives no trace argument.
            PaymentLogger.fallbackToWebPay(trace)
            PaymentLogger.activeWebTrace = trace
            CNWebPaymentFeatures().payWithParams(activity, paymentParams, callback)
        } else {
            showCheckoutDialog(activity, paymentParams, productSkuInfo, trace, callback)
        }
    }

    /**
     * 打开渠道预校验web页面
     */
    private fun openChannelPreCheckWeb(activity: Activity, preCheckUrl: String, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // The pre-check page is opened on the same activity, using the url returned by the server.
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(preCheckUrl)
            .build()
        // The order info is built from the request params alone, before the page opens. It is
        // returned to the caller only if the page reports success.
        val orderInfo = buildResultOrderInfo(paymentParams)
        WebRequest.openWebPage(webParams) { code, result ->
            if (result?.get("continuePay") == true) {
                continueNormalPayment(activity, paymentParams, productSkuInfo, trace, callback)
                return@openWebPage
            }
            // A state of "success" reports success. Any other state, including a null result map,
            // is reported as cancellation 60010.
            if (result?.get("state") == "success") {
                XDLogger.i("on channel pre-check pay success")
                notifyPaymentResult(callback, trace, orderInfo)
            } else {
                XDLogger.i("on channel pre-check pay cancel.")
                notifyPaymentResult(callback, trace, e = XDGError(60010, "用户取消"))
            }
        }
    }

    /**
     * 构建原有支付逻辑使用的回调，支付成功时上报ADsPurchase数据
     */
    private fun buildLegacyCallback(activity: Activity, paymentParams: XDGPaymentParams, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>, orderInfo: XDGOrderInfo): LegacyPaymentCallback<Any> {
        // The outer callback reports to the caller. On code 60000 it calls onSuccess directly
        // rather than through notifyPaymentResult, and the completion for that case is logged in
        // the inner callback below instead.
        return object : LegacyPaymentCallback<Any>() {
            override fun onPaymentCallback(result: LegacyPaymentResult?, data: Any?) {
                // A null result is reported as an unknown error through notifyPaymentResult.
                if (result == null) {
                    notifyPaymentResult(callback, trace, e = XDGError.unknownError())
                    return
                }
                if (result.code == 60000) {
                    callback.onSuccess(orderInfo)
                } else {
                    notifyPaymentResult(callback, trace, e = XDGError(result.code, result.debugMessage))
                }
            }
        }.apply {
            // The legacy flow receives the order info built from the same params that feed the
            // dialog.
            fillOrderInfo(buildLegacyOrderInfo(paymentParams))
            // The inner callback runs for every result. On code 60000 it logs completion and
            // reports the ad purchase event. In all cases it shows the purchase result through
            // TDSGlobalPaymentComponent.
            setInnerCallBack { result, data ->
                if (result.code == 60000) {
                    PaymentLogger.paymentComplete(trace)
                    logAdsPurchase(data)
                }
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(activity, result, data, trace)
            }
        }
    }

    /**
     * 调用验证允许支付后使用商品信息进入原有支付逻辑
     */
    private fun showCheckoutDialog(activity: Activity, paymentParams: XDGPaymentParams, productSkuInfo: ProductSkuInfo, trace: PaymentLogTrace, callback: PaymentResultCallback<in XDGOrderInfo>) {
        // This order info is captured by the legacy callback and handed to the caller when the
        // purchase succeeds.
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        val checkoutDialog = CheckoutDialog.newInstance(
            buildPayDetailsParams(paymentParams),
            productSkuInfo,
            trace,
            buildLegacyCallback(activity, paymentParams, trace, callback, resultOrderInfo)
        )
        // The dialog is shown through the platform activity.fragmentManager under the tag
        // "CheckoutDialog".
        checkoutDialog.show(activity.fragmentManager, "CheckoutDialog")
    }

    /**
     * 构造老版本通用下单参数
     */
    private fun buildLegacyOrderInfo(paymentParams: XDGPaymentParams): LegacyOrderInfo {
        // The arguments are positional. Only productId, roleId, serverId, ext and gameOrderId come
        // from the request, and the rest are fixed constants.
        return LegacyOrderInfo(
            "",
            paymentParams.productId,
            paymentParams.roleId,
            paymentParams.serverId,
            paymentParams.ext,
            0,
            0,
            paymentParams.gameOrderId,
            false
        )
    }

    /**
     * 支付详情参数
     */
    private fun buildPayDetailsParams(paymentParams: XDGPaymentParams): PayDetailsParams {
        // These are the same request fields used for the legacy order info, passed to the checkout
        // dialog as its payment details.
        return PayDetailsParams.newBuilder()
            .setGameOrderId(paymentParams.gameOrderId)
            .setProductId(paymentParams.productId)
            .setRoleId(paymentParams.roleId)
            .setServerId(paymentParams.serverId)
            .setExt(paymentParams.ext)
            .build()
    }

    /**
     * Either environment alone is enough to route the payment to web pay in continueNormalPayment.
     */
    private fun isRunInSandboxOrCloud(): Boolean {
        return TapSDKWrapper.isRunInSandbox() || TapSDKWrapper.isRunInCloud()
    }

    /**
     * The price is parsed as a BigDecimal, multiplied by 100 and truncated to Int. "6.00" gives
     * 600, and "0.015" gives 1 because 1.5 is cut down to 1. A null price parses as "0", and any
     * parse failure is caught and gives 0.
     */
    private fun resolvePriceFen(salePrice: String?): Int = runCatching {
        (BigDecimal(salePrice ?: "0") * BigDecimal.valueOf(100)).toInt()
    }.getOrDefault(0)

    /**
     * 通知支付结果并记录支付日志
     */
    private fun notifyPaymentResult(
        callback: PaymentResultCallback<in XDGOrderInfo>,
        trace: PaymentLogTrace,
        info: XDGOrderInfo? = null,
        e: XDGError? = null
    ) {
        // When info is present, e is ignored. Completion is logged before the caller's onSuccess
        // runs.
        if (info != null) {
            PaymentLogger.paymentComplete(trace)
            callback.onSuccess(info)
            return
        }
        // A missing error becomes unknownError. The code is logged as a string, together with the
        // message, before onError.
        val error = e ?: XDGError.unknownError()
        PaymentLogger.paymentFailed(trace, error.code.toString(), error.message)
        callback.onError(error)
    }

    private fun logAdsPurchase(data: Any?) {
        // Data of any other type, or null, is silently ignored, and no event is sent.
        val eventParams = data as? ADPurchaseEventParamsBean ?: return
        // Any exception from the conversion or the ad SDK is caught and only logged as a warning,
        // so the purchase result flow continues.
        runCatching {
            val revenueDouble = eventParams.revenue
            // movePointRight(2) converts the revenue to cents exactly, so 6.99 becomes 699.0. The
            // Int revenue passed below is truncated, so 6.99 becomes 6. A null quantity becomes 0.
            val revenueCent = revenueDouble.toBigDecimal().movePointRight(2).toDouble()
            ADsSdkHelper.logPurchaseEvent(
                ADsPurchaseBean("",
                    eventParams.productName,
                    eventParams.productID,
                    eventParams.quantity?.toInt() ?: 0,
                    eventParams.paymentChannel,
                    eventParams.currency,
                    true,
                    revenueDouble.toInt(),
                    revenueDouble,
                    revenueCent
                )
            )
        }.onFailure { throwable ->
            XDLogger.w("ADsSdkHelper logPurchaseEvent error: ${throwable.message}")
        }
    }
}
