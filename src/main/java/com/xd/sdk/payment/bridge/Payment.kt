/*
 * Callback-based payment contract in which every operation reports its outcome as a single String;
 * @Keep stops code shrinkers from removing or renaming the interface.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
/**
 * @file Payment.kt
 * @brief 内购接口
 */
interface Payment {
    fun payWithParams(activity: Activity?, params: JSONObject?, callback: ((String) -> Unit)?)

    fun queryWithProductIds(productIds: Array<String>?, callback: ((String) -> Unit)?)

    fun queryPendingPurchases(callback: ((String) -> Unit)?)

    fun handlePendingTransaction(
        activity: Activity?,
        params: JSONObject?,
        callback: ((String) -> Unit)?
    )
}
