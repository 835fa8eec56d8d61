/*
 * Base for platform payments. It builds the signed query parameters for web checkout, fails the
 * two pending-purchase operations at once, and looks up product details over the network. Product
 * lookups run on an IO thread and deliver results on the main thread, while the unsupported
 * operations fail on the calling thread.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

abstract class XDPlatformPayment : BasePayment(), IPaymentFeatures{
    protected fun generateWebPaymentParams(activity: Activity, paymentParams: XDGPaymentParams): Map<String, String> {
        // A null or empty region is dropped, so the region key is sent only when a target country
        // or region is set.
        val region = EnvHelper.getTargetCountryOrRegion().takeIf { !it.isNullOrEmpty() }
        val regionParam = region?.let { "region" to it }

        // Unix time in whole seconds: 1700000000123 ms becomes "1700000000". The same value goes
        // into the hash and is also appended after the comma.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val sign = buildString {
            // Hashes productId, roleId, serverId, timestamp and clientId joined in that order with
            // no separators. The resulting sign reads "<md5 result>,<timestamp>".
            append(SignHelper.md5(paymentParams.productId + paymentParams.roleId + paymentParams.serverId + timestamp + XDConfigManager.getInstance().getXdConfig()?.clientId))
            append(',')
            append(timestamp)
        }
        // The optional region pair and exactly one env pair are added to the fixed keys, and none
        // of them repeats a key. eventSessionId is empty when no web trace is active.
        return mapOf(
            "orderId" to paymentParams.gameOrderId,
            "serverId" to paymentParams.serverId,
            "roleId" to paymentParams.roleId,
            "appId" to (XDConfigManager.getInstance().getXdConfig()?.appId ?: ""),
            "lang" to Res.INSTANCE.getLang(),
            "productSkuCode" to paymentParams.productId,
            "extras" to paymentParams.ext,
            "eventSessionId" to (PaymentLogger.activeWebTrace?.eventSessionId ?: ""),
            "platform" to "Android",
            "sdkVer" to "7.7.3",
            "wxApp" to if (WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0",
            "sign" to sign,
        ) + listOfNotNull(regionParam) + if (TapSDKWrapper.isRunInCloud()) {
            // 运行环境：cloud、sandbox，其余为 local
            mapOf("env" to "cloud")
        } else if (TapSDKWrapper.isRunInSandbox()) {
            // Cloud is checked first, so sandbox is sent only when the cloud check is false.
            mapOf("env" to "sandbox")
        } else {
            mapOf("env" to "local")
        }
    }

    override fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        // Fails straight away with 60030 and does no network work.
        XDLogger.w("handlePendingTransaction is unsupported")
        callback.onError(XDGError(60030, "handlePendingTransaction is unsupported"))
    }

    override fun queryPendingPurchases(callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        XDLogger.w("NormalPay queryPendingTransactions is unsupported")
        callback.onError(XDGError(60030, "queryPendingTransactions is unsupported"))
    }

    override fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<in List<XDGProductInfo>>
    ) {
        // Each SKU becomes an XDGProductInfo, with null fields replaced by empty strings. The
        // request runs on the RxJava IO scheduler, and results come back on the Android main
        // thread.
        PaymentApiManager
            .queryGameProductSkuInfoV2(productIds)
            .map {skuInfoList -> skuInfoList.map { skuInfo ->
                XDGProductInfo(
                    skuInfo.productSkuCode ?: "",
                    skuInfo.displayPrice ?: "",
                    skuInfo.productSkuName ?: "",
                    skuInfo.desc ?: ""
                )
            }}
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<List<XDGProductInfo>>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    // Network failures are converted to XDGError before they reach the caller.
                    callback.onError(networkError.convert2XDGError())
                }

                override fun onRequestSuccess(data: List<XDGProductInfo>) {
                    callback.onSuccess(data)
                }
        })
    }
}
