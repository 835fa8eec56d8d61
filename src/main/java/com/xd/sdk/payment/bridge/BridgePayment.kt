/*
 * Declares the payment operations exposed to a game engine through the bridge under the service
 * name XDGBridgePayment. Each method and each argument is registered under the string in its
 * annotation, and results come back through IBridgeCallback.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

@BridgeService("XDGBridgePayment")
/**
 * @file BridgePayment.kt
 * @brief 插件化支付接口
 *
 * @see Payment
 */
interface BridgePayment : IBridgeService {
    @BridgeMethod("payWithParams")
    fun payWithParams(activity: Activity?, @BridgeParam("payWithParams") params: JSONObject?, callback: IBridgeCallback?)

    @BridgeMethod("queryWithProductIds")
    fun queryWithProductIds(@BridgeParam("productIds") productIds: Array<String>?, callback: IBridgeCallback?)

    @BridgeMethod("queryPendingPurchases")
    fun queryPendingPurchases(callback: IBridgeCallback?)

    /**
     * The bridge-side name is handlePendingPurchase, not the Kotlin method name
     * handlePendingTransaction.
     */
    @BridgeMethod("handlePendingPurchase")
    fun handlePendingTransaction(activity: Activity?, @BridgeParam("handlePendingPurchase") params: JSONObject?, callback: IBridgeCallback?)
}
