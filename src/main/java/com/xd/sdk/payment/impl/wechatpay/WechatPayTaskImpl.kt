/*
 * Starts a WeChat Pay payment through the WeChat open SDK and reports its outcome to a
 * LegacyPaymentCallback. goRealPay first checks the configured app id and the order string. It
 * then attaches a listener to the "broad_cast_wechat" channel, builds a PayReq from the order
 * string and sends it; WXPayEntryActivity later broadcasts the result, which the listener maps to
 * a LegacyPaymentResult. Problems found before the request leaves are reported directly without a
 * broadcast: a missing app id gives 60020, while an empty order, WeChat not installed, sendReq
 * returning false or sendReq throwing give 60001. The IWXAPI is created and registered once per
 * task object and reused by later calls.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.xd.sdk.payment.api.AbsPayTask
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import java.net.URLDecoder

/**接入微信支付功能*/
class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created on the first goRealPay call with that call's activity and app id; later calls reuse
     * it even if the configured app id has changed.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Reads the order string as a URL query: pairs are split on "&", key and value on "=", and
     * both are URL-decoded as UTF-8. For example, "appid=wx1&prepayid=p%3D1" gives appid "wx1" and
     * prepayid "p=1". For a repeated key the later value wins.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val payReq = PayReq()

        val paramsMap = mutableMapOf<String, Any?>()
        for (param in orderInfoStr.split("&")) {
            try {
                // A pair with no "=" throws on parts[1]; it is logged and skipped, and the
                // remaining pairs are still parsed.
                val parts = param.split("=")
                val key = parts[0].run { URLDecoder.decode(this, "UTF-8") }
                val value = parts[1].run { URLDecoder.decode(this, "UTF-8") }
                paramsMap[key] = value
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }
        try {
            // Keys that are absent, or values that are not Strings, become null through as?, and
            // the request is returned anyway.
            payReq.appId = paramsMap["appid"] as? String//应用的appid
            payReq.partnerId = paramsMap["partnerid"] as? String//商户号
            payReq.prepayId = paramsMap["prepayid"] as? String//预付款ID
            payReq.packageValue = paramsMap["package"] as? String//扩展字段
            payReq.nonceStr = paramsMap["noncestr"] as? String//随机字符串
            payReq.timeStamp = paramsMap["timestamp"] as? String//时间戳
            payReq.sign = paramsMap["sign"] as? String//签名
            // Every field is logged, but only when debug logging is enabled.
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("payreq params: appId=${payReq.appId}, partnerId=${payReq.partnerId}," +
                        " prepayId=${payReq.prepayId}, packageValue=${payReq.packageValue}, nonceStr=${payReq.nonceStr}, " +
                        "timeStamp=${payReq.timeStamp}, sign=${payReq.sign}")
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }

        return payReq
    }


    override fun getPayChannelType(): Int {
        // Channel identifier for WeChat Pay; AlipayTaskImpl returns 4.
        return 3
    }

    override fun getPayChannelName(): String {
        return "WeChatPay"
    }

    override fun goRealPay(activity: Activity, orderInfoStr: String?, paymentCallback: LegacyPaymentCallback<Any>?) {
        // The app id is checked before anything else, so a missing config fails with 60020 before
        // the order string is looked at.
        val appId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        if (appId.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60020,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ),
                this@WechatPayTaskImpl.getPurchaseEventParametersBean()
            )
            return
        }
        // An empty order string also fails here, before any listener is registered.
        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(
                    60001,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ),
                this@WechatPayTaskImpl.getPurchaseEventParametersBean()
            )
            return
        }
        // The listener must be in place before sendReq so the broadcast from WXPayEntryActivity
        // finds it; unregistering first leaves only this call's lambda on the channel.
        SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME).run {
            unRegisterReceiver()
            registerReceiver { action, dataMap ->
                val msg: String? = try {
                    // A missing or non-String "msg" gives null; WXPayEntryActivity fills it with
                    // WeChat's errStr on failure.
                    dataMap["msg"] as? String
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                when (action) {
                    WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                        paymentCallback?.onPaymentCallbackReal(
                            LegacyPaymentResult(60000, null),
                            this@WechatPayTaskImpl.getPurchaseEventParametersBean()
                        )
                    }
                    WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                        paymentCallback?.onPaymentCallbackReal(
                            LegacyPaymentResult(60010, "user cancel"),
                            this@WechatPayTaskImpl.getPurchaseEventParametersBean()
                        )
                    }
                    else -> {
                        // RESULT_ACTION_FAILED and any other action value land here as 60001.
                        paymentCallback?.onPaymentCallbackReal(
                            LegacyPaymentResult(60001, msg),
                            this@WechatPayTaskImpl.getPurchaseEventParametersBean()
                        )
                    }
                }
            }
        }
        try {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, appId, true)
                wxApi?.registerApp(appId)
            }
            // Comparing with false keeps a null wxApi out of this branch; that case goes on to the
            // sendReq check, which also fails with 60001.
            if (wxApi?.isWXAppInstalled() == false) {
                paymentCallback?.onPaymentCallbackReal(
                    LegacyPaymentResult(60001, "WeChat not installed"),
                    this@WechatPayTaskImpl.getPurchaseEventParametersBean()
                )
                return
            }
            // true only means the request was handed to WeChat; the outcome arrives later through
            // the listener, so nothing is reported here.
            if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) == true) {
                return
            }
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(60001, "WechatPay send request return false"),
                this@WechatPayTaskImpl.getPurchaseEventParametersBean()
            )
        } catch (e: Throwable) {
            // This catch covers createWXAPI, registerApp, isWXAppInstalled and sendReq; the
            // listener registered above stays attached.
            XDLogger.e("wxApi sendReq fail: ${e.message}")
            paymentCallback?.onPaymentCallbackReal(
                LegacyPaymentResult(60001, e.message),
                this@WechatPayTaskImpl.getPurchaseEventParametersBean()
            )
        }
    }
}
