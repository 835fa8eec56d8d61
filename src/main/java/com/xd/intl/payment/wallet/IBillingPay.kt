package com.xd.intl.payment.wallet

import android.app.Activity
import com.android.billingclient.api.h_2
import com.android.billingclient.api.m_2
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchasesResultWrapper
import com.xd.intl.payment.models.ConsumePurchaseParams
import io.reactivex.Flowable
import io.reactivex.Single

interface IBillingPay {
    /**
     * start the connection
     *
     * @return
     */
    fun connect(): Flowable<h_2>

    /**
     * query the sku details
     *
     * @param skuId
     * @return
     */
    fun queryWithProduct(skuId: String?): Single<GoogleProductDetails>

    /**
     * query multiple sku details
     *
     * @param skuIds
     * @return
     */
    fun queryWithProducts(skuIds: List<String>?): Single<GoogleProductWrapper>

    /**
     * get restored purchase of an account
     * @return
     */
    fun queryRestoredPurchases(): Single<List<PurchaseDetails>>

    /**
     * get all purchase of an account not concerned with restored or not
     * @param skuType : subscription | inapp
     * @return
     */
    fun queryPurchases(skuType: String?): Single<PurchasesResultWrapper>

    /**
     * start a purchase for a sku
     *
     * @param activity
     * @param params
     * @return
     */
    fun launchBillingFlow(activity: Activity, params: m_2): Single<PayResult>

    /**
     * confirm a consume purchase
     *
     * @param xdOrderId
     * @param purchaseToken
     * @return
     */
    fun consumePurchase(xdOrderId: String?, purchaseToken: String?): Single<String>

    /**
     * confirm an acknowledge purchase
     *
     * @param xdOrderId
     * @param purchaseToken
     * @return
     */
    fun acknowledgePurchase(xdOrderId: String?, purchaseToken: String?): Single<String>

    /**
     * confirm a purchase
     *
     * @param consumePurchaseParams
     */
    fun acknowledgeOrConsumePurchase(consumePurchaseParams: ConsumePurchaseParams)
}
