/*
 * Public static entry points for payments, callable from Java via @JvmStatic. Every method runs
 * the same gate. First, it returns early when the anti-shake helper flags a repeated tap. Next, it
 * reports a not-initialised error when the common SDK is not set up. Finally, it asks
 * PaymentFeatureFactory for the regional implementation and either forwards the call or hands the
 * factory's error to the callback.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

object XDGPayment {

    @JvmStatic
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        // A true result treats this as a repeated tap and returns without ever invoking the
        // callback, so callers must not wait on it.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if(!XDGCommon.isInitialized()){
            callback.onError(XDGError.notInitError())
            return
        }

        // A new feature object is obtained per call; in the CN region this means a new
        // CNPaymentFeatures each time.
        when (val result = PaymentFeatureFactory.create()) {
            is XDResult.Success -> {
                result.data.handlePendingPurchase(activity, paymentParams, callback)
            }

            is XDResult.Failure -> {
                callback.onError(result.error)
            }
        }
    }

    @JvmStatic
    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if(!XDGCommon.isInitialized()){
            callback.onError(XDGError.notInitError())
            return
        }

        when (val result = PaymentFeatureFactory.create()) {
            is XDResult.Success -> {
                result.data.payWithParams(activity, paymentParams, callback)
            }

            is XDResult.Failure -> {
                callback.onError(result.error)
            }
        }
    }

    @JvmStatic
    fun queryPendingPurchase(
        callback: PaymentResultCallback<in List<XDGPendingPurchase>>
    ) {
        // Queries are debounced the same way as purchases, so a rapid second query is dropped as
        // well.
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if(!XDGCommon.isInitialized()){
            callback.onError(XDGError.notInitError())
            return
        }

        when (val result = PaymentFeatureFactory.create()) {
            is XDResult.Success -> {
                result.data.queryPendingPurchases(callback)
            }

            is XDResult.Failure -> {
                callback.onError(result.error)
            }
        }
    }

    @JvmStatic
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<in List<XDGProductInfo>>
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if(!XDGCommon.isInitialized()){
            callback.onError(XDGError.notInitError())
            return
        }

        when (val result = PaymentFeatureFactory.create()) {
            is XDResult.Success -> {
                // The product id list is passed through unchanged; no empty-list check happens at
                // this level.
                result.data.queryWithProductIds(productIds, callback)
            }

            is XDResult.Failure -> {
                callback.onError(result.error)
            }
        }
    }
}
