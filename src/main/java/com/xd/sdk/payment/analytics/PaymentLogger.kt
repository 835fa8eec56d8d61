/*
 * Records each stage of a payment flow as a cloud log event tagged with the charge tag. Every
 * public method builds a base property map from the optional trace through
 * generateCloudLogProperties, then adds or overwrites keys for its own event, then hands the map
 * to logEvent. logEvent stamps a log id and the event name, sends the map through CloudLogHelper
 * and writes a matching line to XDLogger. The object holds no state of its own apart from
 * activeWebTrace, and it reads the region again for each event. A null trace is accepted
 * everywhere, and each field taken from it then becomes an empty string.
 */
package com.xd.sdk.payment.analytics

import android.content.pm.ResolveInfo
import android.text.TextUtils
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil

/**
 * 支付日志辅助
 *
 */
object PaymentLogger {
    /**
     * Written as the "tag" property of every event, because only generateCloudLogProperties sets
     * it and every event map starts there.
     */
    private const val LOG_TAG = "sdkcharge"

    /**
     * This is read on each use, so it follows the current session region. With no region info it
     * is an empty string.
     */
    private val currentSelectedRegion: String
        get() = CurrentSessionDataManager.getInstance().curSessionRegionInfo?.countryCode ?: ""

    /**
     * CCT 支付页日志
     */
    @Volatile
    @JvmStatic
    var activeWebTrace: PaymentLogTrace? = null

    /**
     * Returns the object itself, so code that uses an accessor and code that uses the object
     * directly reach the same single instance.
     */
    @JvmStatic
    fun getInstance(): PaymentLogger = this

    /**
     * CCT 支付页日志
     */
    @JvmStatic
    fun callCCTPageInfo(trace: PaymentLogTrace?, info: ResolveInfo?) {
        // With a null info only the base properties are sent. Otherwise the resolved activity and
        // its application are added in steps, and each step is skipped when its part is null.
        val p = generateCloudLogProperties(trace)
        info?.let {
            p["resolve_info"] = it.toString()
            val ai = it.activityInfo
            if (ai != null) {
                p["activity_info"] = ai.toString()
                // A null name or package is stored as an empty string, so the key is still present
                // in the event.
                p["activity_name"] = ai.name ?: ""
                p["activity_package_name"] = ai.packageName ?: ""
                ai.applicationInfo?.let { app ->
                    p["app_info"] = app.toString()
                    p["app_name"] = app.name ?: ""
                    p["app_package_name"] = app.packageName ?: ""
                }
                // loadLabel queries the app-wide package manager. Any exception is swallowed, so
                // app_label_name is then simply absent and the event is still sent.
                try {
                    val appName = it.loadLabel(LifeUtil.getApp().packageManager)
                    p["app_label_name"] = appName.toString()
                } catch (ignore: Exception) {
                }
            }
        }
        logEvent(trace, "sdkcharge_ask_cct_page_info", p)
    }

    /**
     * CCT 支付页，进入询问阶段
     */
    @JvmStatic
    fun callPaymentPage(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_ask_pay_period", generateCloudLogProperties(trace))
    }

    /**
     * CCT 支付页失败，直接创建新订单
     */
    @JvmStatic
    fun cancelByCreateDirectly(trace: PaymentLogTrace?) {
        logEvent(
            trace,
            "sdkcharge_cancel_by_create_direct_from_scheme_page",
            generateCloudLogProperties(trace)
        )
    }

    /**
     * 无法打开支付页
     *
     * @param trace
     */
    @JvmStatic
    fun cancelByNoActivityException(trace: PaymentLogTrace?, url: String?) {
        val p = generateCloudLogProperties(trace)
        // A null url is stored as an empty string.
        p["url"] = url ?: ""
        logEvent(trace, "sdkcharge_cancel_by_no_cct_support_exception", p)
    }

    /**
     * 切换支付渠道
     *
     * @param trace
     * @param pickChannel 当前选择的支付渠道
     */
    @JvmStatic
    fun changePayChannel(trace: PaymentLogTrace?, pickChannel: String) {
        val p = generateCloudLogProperties(trace)
        // The chosen channel goes under its own key, and pay_channel keeps the value from the
        // trace. For example, a trace on channel "A" that switches to "B" logs pay_channel "A" and
        // pick_channel "B".
        p["pick_channel"] = pickChannel
        logEvent(trace, "sdkcharge_change_pay_channel", p)
    }

    /**
     * 渠道预检查
     *
     * @param trace
     */
    @JvmStatic
    fun channelPreCheck(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_channel_pre_check", generateCloudLogProperties(trace))
    }

    /**
     * 渠道预检查失败
     *
     * @param trace
     */
    @JvmStatic
    fun channelPreCheckFailed(trace: PaymentLogTrace?, reason: String?) {
        val p = generateCloudLogProperties(trace)
        p["reason"] = reason ?: ""
        logEvent(trace, "sdkcharge_channel_pre_check_fail", p)
    }

    /**
     * 订单创建阶段，检查核心 SDK
     *
     * @param trace
     */
    @JvmStatic
    fun checkThird(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_check_third", generateCloudLogProperties(trace))
    }

    /**
     * 订单创建阶段，检查核心 SDK 失败，extra
     *
     * @param trace
     */
    @JvmStatic
    fun checkThirdFailed(trace: PaymentLogTrace?, exra: String?) {
        val p = generateCloudLogProperties(trace)
        // The extra text is stored as "reason", so logEvent also appends it to the local log line.
        p["reason"] = exra ?: ""
        logEvent(trace, "sdkcharge_check_third_fail", p)
    }

    @JvmStatic
    fun clickWebPayBack(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_click_back", generateCloudLogProperties(trace))
    }

    /**
     * 单次商品调用 consume 失败
     *
     * @param trace
     */
    @JvmStatic
    fun consumePurchaseFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?,
        reason: String?
    ) {
        val p = generateCloudLogProperties(trace)
        // The explicit arguments overwrite the product and order values taken from the trace. For
        // example, trace productId "x" with argument "y" sends "y".
        p["product_id"] = productId
        p["order_id"] = tradeNo
        p["payment_order_id"] = bankTradeNo ?: ""
        p["reason"] = reason ?: ""
        logEvent(trace, "sdkcharge_payment_consume_fail", p)
    }

    @JvmStatic
    fun consumePurchaseSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?
    ) {
        // The same overwrite rule applies here, and a null bankTradeNo becomes an empty
        // payment_order_id.
        val p = generateCloudLogProperties(trace)
        p["product_id"] = productId
        p["order_id"] = tradeNo
        p["payment_order_id"] = bankTradeNo ?: ""
        logEvent(trace, "sdkcharge_payment_consume_success", p)
    }

    /**
     * 开始创建可用订单
     *
     * @param trace
     */
    @JvmStatic
    fun createOrder(trace: PaymentLogTrace?) {
        // The event name is shared with logWebCreateOrder, which differs only in replacing the
        // country, type and channel.
        logEvent(trace, "sdkcharge_order_request", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun fallbackToWebPay(trace: PaymentLogTrace?) {
        // This changes the shared trace itself, so this event and every later event logged with
        // the same trace report platform "Web" with empty type and channel. It has to run before
        // generateCloudLogProperties, or this event would carry the old values. With a null trace
        // nothing changes and all three fields log as empty.
        trace?.paymentPlatform = "Web"
        trace?.paymentType = ""
        trace?.paymentChannel = ""
        logEvent(trace, "sdkcharge_fallback_to_web", generateCloudLogProperties(trace))
    }

    /**
     * 此方法的日志，会统一添加事件 tag (LOG_TAG)
     *
     * @param trace
     */
    private fun generateCloudLogProperties(trace: PaymentLogTrace?): CloudLogProperties {
        // Every base key is always present, and each falls back to an empty string when the trace
        // or the field is null. Callers overwrite keys afterwards with plain assignment.
        return CloudLogProperties().apply {
            set("tag", LOG_TAG)

            // session id
            set("event_session_id", trace?.eventSessionId ?: "")

            // 商品信息
            set("product_id", trace?.productId ?: "")

            // 订单号
            set("order_id", trace?.tradeNo ?: "")
            set("payment_order_id", trace?.bankTradeNo ?: "")

            // 支付方式
            set("pay_platform", trace?.paymentPlatform ?: "")
            set("pay_type", trace?.paymentType ?: "")
            set("pay_channel", trace?.paymentChannel ?: "")

            // 国家
            set("pick_country", currentSelectedRegion)
        }
    }

    private fun logEvent(
        trace: PaymentLogTrace?,
        logName: String,
        properties: CloudLogProperties
    ) {
        // With a null trace the session id is empty, so the log id is only the event name plus the
        // time.
        val sessionId = trace?.eventSessionId ?: ""

        // The log id is the session id, the event name and the current epoch milliseconds joined
        // with no separator. For example, session "s1", event "sdkcharge_done" and time 123 give
        // "s1sdkcharge_done123".
        properties["logid"] = sessionId + logName + System.currentTimeMillis()
        properties["name"] = logName

        // The event is sent before the local log line is built, so a failure while reading
        // "reason" below cannot stop the upload.
        CloudLogHelper.logEvent(properties)

        val sb = StringBuilder("send log event : $logName, -- $sessionId")
        try {
            // "reason" exists only when the caller set it, and an empty value is not appended. Any
            // exception from reading it is swallowed, so the info line is still written.
            val n = properties.getString("reason")
            if (!TextUtils.isEmpty(n)) {
                sb.append(", reason: ")
                sb.append(n)
            }
        } catch (ignore: Exception) {
        }
        XDLogger.i(sb.toString())
    }

    /**
     *
     * 购买调用
     */
    @JvmStatic
    fun logPaymentRequest(trace: PaymentLogTrace?) {
        // The extra debug line with the session id is written only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("paymentStart call: " + trace?.eventSessionId)
        }
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_request", generateCloudLogProperties(trace))
    }

    /**
     * Web 创建订单
     */
    @JvmStatic
    fun logWebCreateOrder(
        trace: PaymentLogTrace?,
        paymentType: String?,
        paymentChannel: String?,
        countryCode: String?
    ) {
        val p = generateCloudLogProperties(trace)
        // The country passed in replaces the current session region; null becomes an
        // empty string.
        p["pick_country"] = countryCode ?: ""
        // The type and channel arguments replace the trace values, and null becomes an empty
        // string.
        p["pay_type"] = paymentType ?: ""
        p["pay_channel"] = paymentChannel ?: ""
        logEvent(trace, "sdkcharge_order_request", p)
    }

    /**
     * 创建订单失败
     *
     * @param trace
     */
    @JvmStatic
    fun logWebOrderCreateFailed(
        trace: PaymentLogTrace?,
        paymentType: String?,
        paymentChannel: String?,
        countryCode: String?,
        reason: String?
    ) {
        val p = generateCloudLogProperties(trace)
        // status is given an empty string, so this event carries the same key as
        // orderCreateFailed, which puts an error code there.
        p["status"] = "" // 统一置空字段
        p["pick_country"] = countryCode ?: ""
        p["pay_type"] = paymentType ?: ""
        p["pay_channel"] = paymentChannel ?: ""
        p["reason"] = reason ?: ""
        // The event name is the same as in orderCreateFailed, so both web and non-web creation
        // failures land under one name.
        logEvent(trace, "sdkcharge_order_create_fail", p)
    }

    @JvmStatic
    fun logWebOrderCreateSuccess(
        trace: PaymentLogTrace?,
        paymentType: String?,
        paymentChannel: String?,
        countryCode: String?
    ) {
        val p = generateCloudLogProperties(trace)
        p["pick_country"] = countryCode ?: ""
        p["pay_type"] = paymentType ?: ""
        p["pay_channel"] = paymentChannel ?: ""
        // The event name is the same as in orderCreateSuccess, with country, type and channel
        // taken from the arguments instead of the trace and region.
        logEvent(trace, "sdkcharge_order_create_success", p)
    }

    /**
     * 卡单后，查询到兜底订单可用
     */
    @JvmStatic
    fun lostOrderSupplyMatched(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_lost_order_matched", generateCloudLogProperties(trace))
    }

    /**
     * 卡单后，未查询到兜底订单
     */
    @JvmStatic
    fun lostOrderSupplyNotFound(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_lost_order_not_found", generateCloudLogProperties(trace))
    }

    /**
     * 卡单后，开始查询是否有兜底订单
     */
    @JvmStatic
    fun lostOrderSupplyStart(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_lost_order_start", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun openChannelPreCheckWeb(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(
            trace,
            "sdkcharge_open_channel_pre_check_web",
            generateCloudLogProperties(trace)
        )
    }

    /**
     * Web 打开 js
     *
     * @param trace
     */
    @JvmStatic
    fun openWeb(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_open_web", generateCloudLogProperties(trace))
    }

    /**
     * 创建订单失败
     *
     * @param trace
     * @param reason 错误码等信息
     */
    @JvmStatic
    fun orderCreateFailed(trace: PaymentLogTrace?, errorCode: String, errorMsg: String?) {
        val p = generateCloudLogProperties(trace)
        // The error code goes to status and the message to reason. A null message becomes empty,
        // and logEvent then leaves it off the local line.
        p["status"] = errorCode
        p["reason"] = errorMsg ?: ""
        logEvent(trace, "sdkcharge_order_create_fail", p)
    }

    /**
     * 创建订单成功
     *
     * @param trace
     */
    @JvmStatic
    fun orderCreateSuccess(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_order_create_success", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun paymentComplete(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_done", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun paymentFailed(trace: PaymentLogTrace?, errorCode: String, errorMsg: String?) {
        val p = generateCloudLogProperties(trace)
        // status and reason follow the same rule as orderCreateFailed, under the general failure
        // event.
        p["status"] = errorCode
        p["reason"] = errorMsg ?: ""
        logEvent(trace, "sdkcharge_fail", p)
    }

    /**
     * 补单结束
     *
     * @param trace
     */
    @JvmStatic
    fun pendingPurchaseEnd(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_pending_purchase_end", generateCloudLogProperties(trace))
    }

    /**
     * 补单失败
     *
     * @param trace
     */
    @JvmStatic
    fun pendingPurchaseFailed(trace: PaymentLogTrace?, exra: String?) {
        val p = generateCloudLogProperties(trace)
        // The extra text is stored as reason, so a non-empty value also shows in the local log
        // line.
        p["reason"] = exra ?: ""
        logEvent(trace, "sdkcharge_pending_purchase_fail", p)
    }

    /**
     * 执行补单流程
     *
     * @param trace
     */
    @JvmStatic
    fun pendingPurchaseProcess(
        trace: PaymentLogTrace?,
        pendingProductId: String,
        index: Int,
        totalCount: Int
    ) {
        val p = generateCloudLogProperties(trace)
        p["pending_product_id"] = pendingProductId
        // Both numbers are stored as decimal strings. For example, index 2 and total 5 give "2"
        // and "5".
        p["pending_index"] = index.toString()
        p["pending_total"] = totalCount.toString()
        logEvent(trace, "sdkcharge_pending_purchase_process", p)
    }

    /**
     * 开始执行补单消耗
     *
     * @param trace
     */
    @JvmStatic
    fun pendingPurchaseStart(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_pending_purchase_start", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun promotionExchangeStart(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_promotion_exchange_start", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun promotionPurchaseRestoreStart(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_promotion_restore_start", generateCloudLogProperties(trace))
    }

    /**
     * 获取到 token
     *
     * @param trace
     */
    @JvmStatic
    fun receivePurchaseToken(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_payment_issue", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun receivedWebSchemeData(trace: PaymentLogTrace?, extra: String?) {
        val p = generateCloudLogProperties(trace)
        // The received scheme data is stored under extra_url, and null becomes an empty string.
        p["extra_url"] = extra ?: ""
        logEvent(trace, "sdkcharge_cct_received_scheme_data", p)
    }

    @JvmStatic
    fun refreshByReceivedBroadcast(trace: PaymentLogTrace?, extra: String?) {
        val p = generateCloudLogProperties(trace)
        // The broadcast extra goes under the same extra_url key as in receivedWebSchemeData.
        p["extra_url"] = extra ?: ""
        logEvent(trace, "sdkcharge_refresh_by_received_broadcast", p)
    }

    /**
     * 重新支付
     * @param trace
     */
    @JvmStatic
    fun repayStart(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_repay_start", generateCloudLogProperties(trace))
    }

    /**
     * restore 流程
     *
     * @param trace
     */
    @JvmStatic
    fun restoreStart(trace: PaymentLogTrace?) {
        logEvent(trace, "sdkcharge_restore_start", generateCloudLogProperties(trace))
    }

    @JvmStatic
    fun restoreTip(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_restore_tip", generateCloudLogProperties(trace))
    }

    /**
     * 开始上报 consume 流程
     *
     * @param trace
     */
    @JvmStatic
    fun startConsumePurchase(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String?
    ) {
        val p = generateCloudLogProperties(trace)
        p["product_id"] = productId
        p["order_id"] = tradeNo
        // Product and order arguments overwrite the trace values, and a null bankTradeNo becomes
        // an empty string.
        p["payment_order_id"] = bankTradeNo ?: ""
        logEvent(trace, "sdkcharge_payment_consume_start", p)
    }

    /**
     * 上报 token
     *
     * @param trace
     */
    @JvmStatic
    fun uploadPurchaseToken(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String
    ) {
        val p = generateCloudLogProperties(trace)
        p["product_id"] = productId
        p["order_id"] = tradeNo
        // Here bankTradeNo is non-null and is stored as given, unlike the consume methods, which
        // accept null.
        p["payment_order_id"] = bankTradeNo
        logEvent(trace, "sdkcharge_receipt_report", p)
    }

    /**
     * 上报 token 失败
     *
     * @param trace
     */
    @JvmStatic
    fun uploadPurchaseTokenFailed(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String,
        errorCode: String,
        errorMsg: String?
    ) {
        val p = generateCloudLogProperties(trace)
        p["product_id"] = productId
        p["order_id"] = tradeNo
        p["payment_order_id"] = bankTradeNo
        // The error code goes to status and a null message becomes an empty reason.
        p["status"] = errorCode
        p["reason"] = errorMsg ?: ""
        logEvent(trace, "sdkcharge_payment_upload_fail", p)
    }

    /**
     * 上报 token 成功
     *
     * @param trace
     */
    @JvmStatic
    fun uploadPurchaseTokenSuccess(
        trace: PaymentLogTrace?,
        productId: String,
        tradeNo: String,
        bankTradeNo: String
    ) {
        val p = generateCloudLogProperties(trace)
        p["product_id"] = productId
        p["order_id"] = tradeNo
        p["payment_order_id"] = bankTradeNo
        // Sends the explicit product and order values instead of those from the trace.
        logEvent(trace, "sdkcharge_payment_upload_success", p)
    }

    @JvmStatic
    fun webPaymentCancelByResume(trace: PaymentLogTrace?) {
        // Sends the base properties only.
        logEvent(trace, "sdkcharge_cct_pay_cancel_on_resume", generateCloudLogProperties(trace))
    }
}
