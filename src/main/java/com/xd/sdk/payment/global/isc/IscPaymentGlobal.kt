/*
 * Exposes the global payment operations as the IscService "XDPaymentGlobal", with each method
 * carrying the IscMethod name it is published under. init and checkPendingPurchases pass straight
 * to BillingPaymentManager. checkRefundStatusWithUI runs a QueryRepayOrdersProcessor and turns its
 * result into a Boolean callback. The two feature getters each return a new IPaymentFeatures
 * object, one for Google billing and one for Chrome Custom Tabs.
 */
package com.xd.sdk.payment.global.isc

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.ChromeCustomTabPaymentFeatures
import com.xd.sdk.payment.global.GooglePaymentFeatures
import com.xd.sdk.payment.global.data.repository.RepayOrderRepositoryImpl
import com.xd.sdk.payment.global.domain.processor.QueryRepayOrdersProcessor

/**
 * Keep stops code shrinking from removing or renaming this object.
 */
@Keep
@IscService("XDPaymentGlobal")
object IscPaymentGlobal {

    @JvmStatic
    @IscMethod("init")
    fun init() {
        BillingPaymentManager.init()
    }

    /**
     * 上传谷歌的待处理订单
     */
    @JvmStatic
    @IscMethod("checkIncompleteTransaction4Upload")
    fun checkPendingPurchases() {
        BillingPaymentManager.checkPendingPurchase()
    }

    /**
     * 检查退款订单状态
     */
    @JvmStatic
    @IscMethod("checkRefundStatusWithUI")
    fun checkRefundStatusWithUI(
        activity: Activity,
        callback: Callback<Boolean>,
    ) {
        // A new processor and repository are built on every call, so nothing is shared between
        // checks.
        val processor = QueryRepayOrdersProcessor(RepayOrderRepositoryImpl())
        processor.process(activity, object : PaymentResultCallback<Any> {
            override fun onError(xdgError: XDGError) {
                callback.onCallback(false, xdgError)
            }

            // The success payload is dropped; callers only see true with a null error, or false
            // with the XDGError.
            override fun onSuccess(data: Any) {
                callback.onCallback(true, null)
            }
        })
    }

    @JvmStatic
    @IscMethod("getPaymentFeatures")
    fun getPaymentFeatures(): IPaymentFeatures {
        // Each call returns a new instance rather than a shared one.
        return GooglePaymentFeatures()
    }

    @JvmStatic
    @IscMethod("getCCTPaymentFeatures")
    fun getCCTPaymentFeatures(): IPaymentFeatures {
        return ChromeCustomTabPaymentFeatures()
    }
}
