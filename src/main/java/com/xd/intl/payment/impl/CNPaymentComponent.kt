/*
 * Starts a QR-code payment in CNY and lists refund orders. startScanQRCodePaymentProcess builds
 * order parameters with generateCheckPayParam and sends them to PaymentApiManager.createOrder. On
 * a usable response it records the trade number, saves the chosen channel and opens
 * DialogCNScanQRCodePay with a ScanQRCodePayInfo built from the response. Failures report an
 * XDGPaymentResult with code -1 to the callback, either directly or from the pay-limit dialog's
 * button handler. queryRefundList rewrites the price text of each refund entry and returns a new
 * wrapper.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.runWithActivity
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.ui.DialogCNScanQRCodePay
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import java.math.BigDecimal
import retrofit2.Response

object CNPaymentComponent {

    private const val CN_CURRENCY = "CNY"

    private fun generateCheckPayParam(payDetailsParams: PayDetailsParams?,
                                      productSkuInfo: ProductSkuInfo?,
                                      payChannelTypeBean: PayChannelTypeBean): ScanQRCodeCheckPayParams {
        // The sale price is scaled by one million and kept as a BigDecimal string, so the scale of
        // the input survives. For example, "6.00" becomes "6000000.00" and "6" becomes "6000000".
        // A null product or price gives "0", and non-numeric text throws NumberFormatException.
        val toString = BigDecimal(productSkuInfo?.salePrice ?: "0")
                .multiply(BigDecimal.valueOf(1000 * 1000L))
                .toString()
        // Arguments are positional, so their order must match the ScanQRCodeCheckPayParams
        // constructor. Both the raw salePrice and its scaled string are sent, the currency is
        // always CNY, and the user id is read from GlobalUserStore.currentXDUser when this runs.
        return ScanQRCodeCheckPayParams(
                payDetailsParams?.roleId,
                payDetailsParams?.serverId,
                payChannelTypeBean.channelType,
                CN_CURRENCY, 0,
                payDetailsParams?.gameOrderId, 1,
                payDetailsParams?.productId,
                payDetailsParams?.ext, GlobalUserStore.currentXDUser.id,
                "",
                PaymentLogger.getInstance().event_session_id,
                productSkuInfo?.salePrice,
                toString, payChannelTypeBean.subChannelCode
        )
    }

    @JvmStatic
    fun queryRefundList(): Observable<RefundDetailsWrapper> {
        return PaymentApiManager.queryRepayOrders()
                .flatMap { refundDetailsWrapper ->
                    val refundDetailsList =
                            refundDetailsWrapper.refundDetailsList.map {
                                // Each entry is changed in place and the same object is returned.
                                // For example, currency "CNY" with refundAmount 6 gives the price
                                // "CNY¥6".
                                it.price = it.currency + "¥" + it.refundAmount
                                it
                            }
                    // A new wrapper is built from the rewritten list, and its second field is
                    // always replaced with an empty map.
                    Observable.just(
                            RefundDetailsWrapper(
                                    refundDetailsList,
                                    emptyMap()
                            )
                    )
                }
    }

    private fun showAntiAddictionPayLimitDialog(
            activity: Activity,
            title: String,
            content: String,
            errorMsg: String,
            paymentCallback: XDGPaymentCallback<Any>?
    ) {
        // If building or showing the dialog throws, the callback still gets a -1 result carrying
        // the exception message, so the caller is not left without an answer.
        try {
            val dialog = XDCommonDialog.newInstance(
                    title,
                    content,
                    true,
                    "",
                    "确定",
                    null,
                    null, {
                // The callback receives errorMsg, which is the server error message and not the
                // text shown in the dialog.
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, errorMsg), null)
                false
            })
            val fm = activity.fragmentManager
            dialog.show(fm, "XDCommonDialog")
        } catch (e: Exception) {
            val msg = "showAntiAddictionPayLimitDialog error: ${e.message}"
            XDLogger.w(msg)
            paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, msg), null)
        }
    }

    @JvmStatic
    fun startScanQRCodePaymentProcess(activity: Activity,
                                      payDetailsParams: PayDetailsParams?,
                                      productSkuInfo: ProductSkuInfo?,
                                      payChannelTypeBean: PayChannelTypeBean,
                                      purchaseEventParametersBean: XDGPurchaseEventParametersBean,
                                      callback: XDGPaymentCallback<Any>?) {
        PaymentApiManager.createOrder(
                generateCheckPayParam(payDetailsParams, productSkuInfo, payChannelTypeBean)
        ).runWithActivity(activity, object : OnNetReqResultListener<Response<CheckPayResult>> {
            override fun onSuccess(result: Response<CheckPayResult>) {
                if (result.isSuccessful) {
                    result.body()?.let { checkPayResult ->
                        if (!checkPayResult.payUrl.isNullOrEmpty()) {
                            // The trade number is written into the callback's originOrderInfo
                            // before the dialog opens. This only happens when both the callback
                            // and originOrderInfo are non-null.
                            callback?.originOrderInfo?.orderId = checkPayResult.tradeNo
                            // Only channel type 4 configures the Alipay environment, passing true
                            // when paymentEnvCode equals 1.
                            if (payChannelTypeBean.channelType == 4) {
                                // 支付宝环境设置
                                AlipayApiHelper.setEnv(checkPayResult.paymentEnvCode == 1)
                            }

                            // save locally
                            LocalCacheManager.saveUserSelectedPayType(payChannelTypeBean.channelName)

                            // The server time is taken from the HTTP Date header. A missing or
                            // unparsable header gives 0, which then reaches the dialog as nowTime.
                            val responseHeaderDateTimeMillis: Long = result.headers().getDate("date")?.time ?: 0L
                            XDLogger.d("responseHeaderDateTimeMillis: $responseHeaderDateTimeMillis")
                            DialogCNScanQRCodePay
                                    .newInstance(ScanQRCodePayInfo(
                                            payChannelTypeBean.channelName,
                                            checkPayResult.payUrl,
                                            checkPayResult.tradeNo,
                                            checkPayResult.pollingTime,
                                            responseHeaderDateTimeMillis,
                                            checkPayResult.timeExpire,
                                            BigDecimal(productSkuInfo?.salePrice ?: "0").toDouble()
                                    ), purchaseEventParametersBean, callback)
                                    .show(activity.fragmentManager, "DialogCNScanQRCodePay")
                            // This return stops the success path from falling through to the error
                            // report below. A non-2xx response, a null body or an empty payUrl all
                            // reach that report.
                            return
                        }
                    }
                }
                // One message covers every unusable response. The message is logged to
                // PaymentLogger as an order-creation failure with code "-1" and passed to the
                // callback.
                val msg = "error create internal order, payUrl is null or empty"
                PaymentLogger.getInstance().orderCreateFailed("-1", msg)
                XDLogger.e("startScanQRCodePaymentProcess error: $msg")
                callback?.onPaymentCallbackReal(XDGPaymentResult(-1, msg), null)
            }

            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                // Only these two server codes open the pay-limit dialog, and any other error goes
                // straight back to the callback.
                if (xdgError.code == 42902 || xdgError.code == 40023) {
                    // Title and content come from errorDataMap when they are strings. The title
                    // falls back to "". The content falls back to the error message, then to "".
                    val title: String = xdgError.errorDataMap?.get("title") as? String ?: ""
                    val content =
                            xdgError.errorDataMap?.get("content") as? String ?: xdgError.message ?: ""
                    showAntiAddictionPayLimitDialog(
                            activity,
                            title,
                            content,
                            xdgError.message ?: "", callback
                    )
                } else {
                    // The detailed debug message is preferred over the plain message when it is
                    // present.
                    val errorMsg = xdgError.detailDebugMsg ?: xdgError.message
                    callback?.onPaymentCallbackReal(XDGPaymentResult(-1, errorMsg), null)
                    XDLogger.e("startScanQRCodePaymentProcess error: $httpErrCode, $errorMsg")
                }
            }
        }, true)
    }
}
