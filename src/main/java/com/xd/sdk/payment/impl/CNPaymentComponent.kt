package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.runWithActivity
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.ScanQRCodePayInfo
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean
import com.xd.sdk.payment.ui.checkout.qr.DialogCNScanQRCodePay
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import java.math.BigDecimal
import java.util.Date
import retrofit2.Response

object CNPaymentComponent {

    private const val CN_CURRENCY = "CNY"

    @JvmStatic
    fun startScanQRCodePaymentProcess(
        activity: Activity,
        payDetails: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        purchaseEventParametersBean: XDGPurchaseEventParametersBean,
        paymentLogTrace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        val checkPayParam = generateCheckPayParam(payDetails, productSkuInfo, payChannelTypeBean, paymentLogTrace)
        PaymentApiManager.createOrder(checkPayParam, paymentLogTrace).runWithActivity(
            activity,
            autoErrorAlert = true,
            result = object : OnNetReqResultListener<Response<CheckPayResult>> {
                override fun onSuccess(response: Response<CheckPayResult>) {
                    // A 2xx response whose body is missing or has an empty payUrl counts as a
                    // failure, just like a non-2xx response. This guarantees that payUrl is
                    // non-empty where it is read below.
                    val checkPayResult = if (response.isSuccessful) {
                        val checkPayResult = response.body()
                        if (checkPayResult == null || checkPayResult.payUrl.isNullOrEmpty()) {
                            null
                        } else {
                            checkPayResult
                        }
                    } else {
                        null
                    }
                    if (null == checkPayResult) {
                        val error = "error create internal order, payUrl is null or empty"
                        XDLogger.e("startScanQRCodePaymentProcess error: $error")
                        callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, error), null)
                    } else {
                        // The order id is stored on the callback before the QR dialog opens, so
                        // any later result carries it.
                        callback?.originOrderInfo?.orderId = checkPayResult.tradeNo

                        // Alipay channel
                        if (payChannelTypeBean.channelType == 4) {
                            AlipayApiHelper.setEnv(checkPayResult.paymentEnvCode == 1)
                        }

                        LocalCacheManager.saveUserSelectedPayType(payChannelTypeBean.channelName)

                        // The server's Date header is handed to the QR dialog as its time
                        // reference. A missing or unparseable header becomes 0.
                        val date: Date? = response.headers().getDate("date")
                        val responseHeaderDateTimeMillis = date?.time ?: 0L
                        XDLogger.d("responseHeaderDateTimeMillis: $responseHeaderDateTimeMillis")
                        val scanQRCodePayInfo = ScanQRCodePayInfo(
                            payChannelTypeBean.channelName,
                            checkPayResult.payUrl!!,
                            checkPayResult.tradeNo!!,
                            checkPayResult.pollingTime,
                            responseHeaderDateTimeMillis,
                            checkPayResult.timeExpire,
                            BigDecimal(productSkuInfo?.salePrice ?: "0").toDouble()
                        )

                        DialogCNScanQRCodePay.newInstance(scanQRCodePayInfo, purchaseEventParametersBean, paymentLogTrace, callback)
                            .show(activity.fragmentManager, "DialogCNScanQRCodePay")
                    }
                }

                override fun onFailure(errorCode: Int, error: XDGError) {
                    // For these two codes the callback is not called here. It is called from the
                    // dialog's button handler, or with the exception message if the dialog cannot
                    // be shown.
                    if (42902 == error.code || 40023 == error.code) {
                        showAntiAddictionPayLimitDialog(
                            activity = activity,
                            (error.errorDataMap?.get("title") as? String) ?: "",
                            (error.errorDataMap?.get("content") as? String) ?: error.message,
                            error.message,
                            callback
                        )
                    } else {
                        val errorMsg = error.detailDebugMsg
                        callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, errorMsg), null)
                        XDLogger.e("startScanQRCodePaymentProcess error: $errorCode, $errorMsg")
                    }
                }
            }
        )
    }

    private fun generateCheckPayParam(
        payDetails: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        paymentLogTrace: PaymentLogTrace?
    ): ScanQRCodeCheckPayParams {
        // amountInMicros is always sent as 0. The price travels in regionalPrice and
        // regionalAmountMicros instead.
        return ScanQRCodeCheckPayParams(
            context = payDetails?.roleId,
            merchantOrderNo = payDetails?.serverId,
            sdkChannelType = payChannelTypeBean.channelType,
            channelId = CN_CURRENCY,
            paymentChannelId = 0,
            paymentAmount = payDetails?.gameOrderId,
            paymentType = payChannelTypeBean.paymentType,
            encCpPrivateInfo = payDetails?.productId,
            xdOrderId = payDetails?.ext,
            clientId = GlobalUserStore.INSTANCE.currentXDUser.id,
            currencyCode = "",
            countryCode = paymentLogTrace?.eventSessionId ?: "",
            productInfo = productSkuInfo?.salePrice,
            extraInfo = BigDecimal(productSkuInfo?.salePrice ?: "0").multiply(BigDecimal.valueOf(1000000)).toString(),
            subChannelCode = payChannelTypeBean.subChannelCode
        )
    }

    private fun showAntiAddictionPayLimitDialog(
        activity: Activity,
        title: String?, content: String?, errResultMsg: String?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        try {
            val dialog: BaseDialogFragment =
                XDCommonDialog.newInstance(title.orEmpty(), content.orEmpty(), true, "", "确定", null, null) {
                    callback?.onPaymentCallbackReal(
                        LegacyPaymentResult(
                            60001,
                            errResultMsg
                        ), null
                    )
                    false
                }
            // Any exception while building or showing the dialog is still reported to the callback
            // with 60001, so the caller always receives a result.
            dialog.show(activity.fragmentManager, "XDCommonDialog")
        } catch (e: Exception) {
            val msg = "showAntiAddictionPayLimitDialog error: " + e.message
            XDLogger.w(msg)
            callback?.onPaymentCallbackReal(LegacyPaymentResult(60001, msg), null)
        }
    }
}
