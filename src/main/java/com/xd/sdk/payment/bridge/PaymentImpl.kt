/*
 * Forwards payment calls from string-based callers to XDGPayment. Each method logs the call and
 * turns its nullable arguments into the typed request that XDGPayment expects. Every outcome comes
 * back through the optional callback as a JSON string. That string is a map with one key: "error"
 * on failure, or a key specific to the call on success, so the caller tells results apart by key.
 * Both methods that take an Activity check it first and answer with error 60020 without reaching
 * XDGPayment. No state is kept between calls.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.XDGPayment
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import org.json.JSONObject

@Keep
class PaymentImpl : Payment {

    /**
     * On success the order info is returned under the "orderInfo" key.
     */
    override fun payWithParams(
        activity: Activity?,
        params: JSONObject?,
        callback: ((String) -> Unit)?
    ) {
        XDLogger.i("Bridge call payWithParams: paramsJson: $params")
        // A null Activity ends the call here: the callback gets
        // {"error":{"code":60020,"msg":"activity is null"}} and no payment starts.
        if (activity == null) {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "error" to mapOf("code" to 60020, "msg" to "activity is null")
                    )
                )
            )
            return
        }
        val paymentParams = XDGPaymentParams.newBuilder().apply {
            // When params is null, no setter runs and the builder keeps its own defaults.
            params?.let {
                // opt returns null for a missing key, and as? String turns any non-string value
                // into null, so a numeric gameOrderId such as 123 arrives as null.
                setGameOrderId(it.opt("gameOrderId") as? String)
                setProductId(it.opt("productId") as? String)
                setProductName(it.opt("productName") as? String)
                // optDouble gives NaN when payAmount is missing or not a number, and parses a
                // numeric string such as "6.0" to 6.0.
                setPayAmount(it.optDouble("payAmount"))
                setRoleId(it.opt("roleId") as? String)
                setServerId(it.opt("serverId") as? String)
                // The JSON key "extra" feeds setExt.
                setExt(it.opt("extra") as? String)
            }
        }.build()
        XDGPayment.payWithParams(activity, paymentParams, object : PaymentResultCallback<XDGOrderInfo> {
            override fun onError(xdgError: XDGError) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("error" to xdgError)))
            }

            override fun onSuccess(data: XDGOrderInfo) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("orderInfo" to data)))
            }

        })
    }

    override fun queryWithProductIds(
        productIds: Array<String>?,
        callback: ((String) -> Unit)?
    ) {
        // For a null array, contentToString logs "null".
        XDLogger.i("Bridge call queryWithProductIds: ${productIds.contentToString()}")
        // A null array becomes an empty list, so the query still runs, and products come back
        // under the "products" key.
        XDGPayment.queryWithProductIds(productIds?.toList() ?: emptyList(), object : PaymentResultCallback<List<XDGProductInfo>> {
            override fun onError(xdgError: XDGError) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("error" to xdgError)))
            }

            override fun onSuccess(data: List<XDGProductInfo>) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("products" to data)))
            }
        })
    }

    override fun queryPendingPurchases(callback: ((String) -> Unit)?) {
        XDLogger.i("Bridge call queryPendingTransactions")
        XDGPayment.queryPendingPurchase(object : PaymentResultCallback<List<XDGPendingPurchase>> {
            override fun onError(xdgError: XDGError) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("error" to xdgError)))
            }

            override fun onSuccess(data: List<XDGPendingPurchase>) {
                // The list is serialized as a whole under the "pendingPurchases" key.
                callback?.invoke(GsonUtils.obj2Json(mapOf("pendingPurchases" to data)))
            }
        })
    }

    /**
     * Runs the same Activity check and field mapping as payWithParams, adds pendingPurchaseToken,
     * and passes the result to handlePendingPurchase.
     */
    override fun handlePendingTransaction(
        activity: Activity?,
        params: JSONObject?,
        callback: ((String) -> Unit)?
    ) {
        XDLogger.i("Bridge call handlePendingTransaction: paramsJson: $params")
        if (activity == null) {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "error" to mapOf("code" to 60020, "msg" to "activity is null")
                    )
                )
            )
            return
        }
        val paymentParams = XDGPaymentParams.newBuilder().apply {
            params?.let {
                setGameOrderId(it.opt("gameOrderId") as? String)
                setProductId(it.opt("productId") as? String)
                setProductName(it.opt("productName") as? String)
                setPayAmount(it.optDouble("payAmount"))
                setRoleId(it.opt("roleId") as? String)
                setServerId(it.opt("serverId") as? String)
                setExt(it.opt("extra") as? String)
                // 补单配置
                setPendingPurchaseToken(it.opt("pendingPurchaseToken") as? String)
            }
        }.build()
        XDGPayment.handlePendingPurchase(activity, paymentParams, object : PaymentResultCallback<Any> {
            override fun onError(xdgError: XDGError) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("error" to xdgError)))
            }

            // The success value is untyped and is serialized as-is under "orderInfo", the same key
            // payWithParams uses.
            override fun onSuccess(data: Any) {
                callback?.invoke(GsonUtils.obj2Json(mapOf("orderInfo" to data)))
            }

        })
    }

}
