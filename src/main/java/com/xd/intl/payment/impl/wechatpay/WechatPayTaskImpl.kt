/*
 * Adapts WeChat Pay to AbsPayTask. goRealPay checks the configured appId and the order string,
 * registers a listener for results that WXPayEntryActivity broadcasts, then parses the order
 * string into a PayReq and hands it to the WeChat SDK. A true sendReq only means the request was
 * handed off; the outcome arrives later through the listener, while setup failures are reported to
 * the callback at once. Each report goes through paymentCallback with the inherited
 * purchaseEventParametersBean.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult
import java.net.URLDecoder

class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created lazily on the first goRealPay and reused afterwards, keeping the appId of that first
     * call.
     */
    private var wxApi: IWXAPI? = null

    /**
     * 解析外部传入的支付参数字符串。最终输出微信 sdk 可用的支付请求实体
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val req = PayReq()
        val params = HashMap<String, Any>()
        // Splits on & then =, URL-decoding each half as UTF-8; for example "a=1&b=x%20y" gives
        // a="1" and b="x y". A pair without = throws on split[1], is logged and skipped, and a
        // repeated key keeps its last value.
        orderInfoStr.split("&").forEach {
            try {
                val split = it.split("=")
                val key = URLDecoder.decode(split[0], "UTF-8")
                val value = URLDecoder.decode(split[1], "UTF-8")
                params[key] = value
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }
        try {
            // Keys are read in lower case as shown; a missing key leaves that PayReq field null
            // rather than failing.
            req.appId = params["appid"] as? String
            req.partnerId = params["partnerid"] as? String
            req.prepayId = params["prepayid"] as? String
            req.packageValue = params["package"] as? String
            req.nonceStr = params["noncestr"] as? String
            req.timeStamp = params["timestamp"] as? String
            req.sign = params["sign"] as? String
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("payreq params: appId=${req.appId}, partnerId=${req.partnerId}, prepayId=${req.prepayId}, packageValue=${req.packageValue}, nonceStr=${req.nonceStr}, timeStamp=${req.timeStamp}, sign=${req.sign}")
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }
        return req
    }

    override fun getPayChannelName(): String = "WeChatPay"

    override fun getPayChannelType(): Int = 3

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any?>?
    ) {
        val config = XDConfigManager.getInstance().xdConfig
        val appId = config?.weChatConfig?.appId
        // Checks run in order: missing appId, then missing order string, each reported as -1
        // without touching the SDK.
        if (!appId.isNullOrEmpty()) {
            if (!orderInfoStr.isNullOrEmpty()) {
                val broadCastManager =
                    SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME)
                broadCastManager.unRegisterReceiver()
                // Codes mirror WXPayEntryActivity: 1 becomes result 0, -2 becomes 1 with "user
                // cancel", and everything else -1 with the broadcast msg.
                broadCastManager.registerReceiver { code, bundle ->
                    val msg = try {
                        bundle["msg"] as? String?
                    } catch (e: Exception) {
                        XDLogger.e(e.message)
                        ""
                    }
                    when (code) {
                        1 -> {
                            // 微信支付成功
                            paymentCallback?.onPaymentCallbackReal(
                                XDGPaymentResult(0, null),
                                purchaseEventParametersBean
                            )
                        }
                        -2 -> {
                            paymentCallback?.onPaymentCallbackReal(
                                XDGPaymentResult(1, "user cancel"),
                                purchaseEventParametersBean
                            )
                        }
                        else -> {
                            paymentCallback?.onPaymentCallbackReal(
                                XDGPaymentResult(-1, msg),
                                purchaseEventParametersBean
                            )
                        }
                    }
                }
                try {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(activity, appId, true)
                        // registerApp runs only when the API object is created, not on later
                        // payments.
                        wxApi?.registerApp(appId)
                    }
                    // Compared with false so a null wxApi skips this check and is reported by the
                    // sendReq branch instead.
                    if (wxApi?.isWXAppInstalled == false) {
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(-1, "WeChat not installed"),
                            purchaseEventParametersBean
                        )
                        return
                    }
                    // A false return from sendReq is reported as -1; on true nothing is reported
                    // here and the registered listener delivers the outcome.
                    if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) != true) {
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(-1, "WechatPay send request return false"),
                            purchaseEventParametersBean
                        )
                    }
                } catch (th: Throwable) {
                    // Covers exceptions from creating the API, checking installation, parsing or
                    // sending.
                    XDLogger.e("wxApi sendReq fail: ${th.message}")
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(-1, th.message),
                        purchaseEventParametersBean
                    )
                }
            } else {
                paymentCallback?.onPaymentCallbackReal(
                    XDGPaymentResult(-1, "made a exception while start WechatPay, the orderInfoStr is null or empty"),
                    purchaseEventParametersBean
                )
            }
        } else {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(-1, "the wx_app_id is null or empty, please check your XDConfig.json file"),
                purchaseEventParametersBean
            )
        }
    }
}
