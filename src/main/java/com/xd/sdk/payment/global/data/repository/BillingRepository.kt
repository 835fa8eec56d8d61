/*
 * Declares Play Billing operations as RxJava streams: a connection stream, a stream of purchase
 * updates, and one-shot calls that query config, products and purchases, launch the purchase flow,
 * and consume or acknowledge purchases. The interface sets no call order, so how connection
 * relates to the other calls is up to the implementation.
 */
package com.xd.sdk.payment.global.data.repository

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsResult
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

internal interface BillingRepository {

    fun connect(): Flowable<BillingClient>

    fun observerPurchaseUpdated(): Observable<PurchaseUpdateResult>

    fun getBillingConfigAsync(): Single<BillingConfig>

    fun queryProductDetailsAsync(productIds: List<String>, productType: String): Single<QueryProductDetailsResult>

    fun queryPurchasesAsync(productType: String): Single<List<Purchase>>

    fun launchBillingFlow(activity: Activity, billingFlowParams: BillingFlowParams): Single<BillingResult>

    /**
     * Both consumeAsync and acknowledgePurchase take a purchase token and emit a String whose
     * contents the implementation decides.
     */
    fun consumeAsync(purchaseToken: String): Single<String>

    fun acknowledgePurchase(purchaseToken: String): Single<String>
}
