/*
 * Adapts the bridge interface onto a PaymentImpl that is created with each BridgePaymentImpl.
 * Every call is forwarded with its arguments unchanged, and the IBridgeCallback is wrapped in a
 * lambda that passes each result string to onResult.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

/**
 * @file BridgePaymentImpl.kt
 * @brief 插件化支付接口的实现
 *
 * @see BridgePayment
 */
class BridgePaymentImpl : BridgePayment {
    private val _impl: Payment = PaymentImpl()

    override fun payWithParams(activity: Activity?, params: JSONObject?, callback: IBridgeCallback?) {
        // A null callback stays null rather than becoming a do-nothing lambda, so the
        // implementation can tell that none was given; the other methods do the same.
        _impl.payWithParams(activity, params, if (callback == null) null else ({ str: String -> callback.onResult(str) }))
    }

    override fun queryWithProductIds(productIds: Array<String>?, callback: IBridgeCallback?) {
        _impl.queryWithProductIds(productIds, if (callback == null) null else ({ str: String -> callback.onResult(str) }))
    }

    override fun queryPendingPurchases(callback: IBridgeCallback?) {
        _impl.queryPendingPurchases(if (callback == null) null else ({ str: String -> callback.onResult(str) }))
    }

    override fun handlePendingTransaction(activity: Activity?, params: JSONObject?, callback: IBridgeCallback?) {
        _impl.handlePendingTransaction(activity, params, if (callback == null) null else ({ str: String -> callback.onResult(str) }))
    }
}
