/*
 * Wraps the Play Billing client in Rx streams: every request first subscribes to one shared
 * connection stream, takes the first client it emits, and turns that client's callback API into a
 * Single that emits the callback's outcome. Purchase outcomes arrive later and separately, through
 * onPurchasesUpdated, because the class passes itself as the PurchasesUpdatedListener to
 * BillingClientFactory; they are relayed to subscribers of observerPurchaseUpdated. Callers
 * therefore launch a billing flow and watch purchase updates to learn what happened. Empty product
 * ids, product type or token are rejected with error 60001 before any connection is attempted.
 */
package com.xd.sdk.payment.global.data.repository

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.payment.global.internal.BillingClientFactory
import com.xd.sdk.payment.global.model.BillingException
import com.xd.sdk.payment.global.model.PurchaseUpdateResult

import io.reactivex.Single

import io.reactivex.subjects.PublishSubject

/**
 * The context parameter is not kept as a property; only its applicationContext reaches the
 * factory, so passing an Activity here does not leave the Activity held by the repository.
 */
internal class BillingRepositoryImpl(context: Context = LifeUtil.getApp()) : BillingRepository, PurchasesUpdatedListener {

    /**
     * A PublishSubject replays nothing, so a subscriber only sees purchase updates emitted after
     * it subscribes; updates that arrive while nobody is subscribed are dropped.
     */
    private val purchaseUpdateSubject: PublishSubject<PurchaseUpdateResult> = PublishSubject.create()

    /**
     * The complete signal is delivered on the main thread before andThen subscribes to the factory
     * stream, so the factory's Flowable is always subscribed from the main thread. This one chain
     * is built once and reused by every call; each request subscribes to it again.
     */
    private val connectionFlowable: Flowable<BillingClient> = Completable.complete()
        .observeOn(AndroidSchedulers.mainThread())
        .andThen(BillingClientFactory(context.applicationContext, this).createBillingFlowable())

    /**
     * Every request method goes through this, so a change to how the client is obtained applies to
     * all of them.
     */
    override fun connect(): Flowable<BillingClient> {
        return connectionFlowable
    }

    override fun getBillingConfigAsync(): Single<BillingConfig> {
        // firstOrError takes the outcome for the first client emitted and then cancels the
        // connection subscription; if the connection stream completes without emitting, the Single
        // fails with NoSuchElementException.
        return connect()
            .flatMapSingle { client ->
                Single.create<BillingConfig> { emitter ->
                    client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) callback@{ result, billingConfig ->
                        if (emitter.isDisposed()) {
                            XDLogger.w("getBillingConfigAsync task has disposed")
                            return@callback
                        }
                        if (result.isSuccessResult()) {
                            XDLogger.i("getBillingConfigAsync success")
                            // The country code is written only when debug logging is enabled.
                            if (EnvHelper.isLogDebuggable()) XDLogger.d("getBillingConfigAsync countryCode: ${billingConfig?.countryCode}")
                            if (billingConfig != null) {
                                emitter.onSuccess(billingConfig)
                                return@callback
                            }
                        }
                        // a successful result without a config is reported as a failure
                        XDLogger.e("getBillingConfigAsync failed: code=${result.responseCode}, debugMsg=${result.debugMessage}")
                        emitter.onError(BillingException.from(result))
                    }
                }
            }
            .firstOrError()
    }

    override fun queryProductDetailsAsync(
        productIds: List<String>,
        @ProductType productType: String
    ): Single<QueryProductDetailsResult> {
        // An empty list never connects: for example, emptyList() yields Single.error with code
        // 60001 straight away.
        return productIds.takeIf { it.isNotEmpty() }?.let {
            connect()
                .flatMapSingle { client ->
                    Single.create<QueryProductDetailsResult> { emitter ->
                        val productDetailList = productIds.map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                .setProductType(productType)
                                .build()
                        }
                        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(productDetailList)
                            .build()

                        client.queryProductDetailsAsync(queryProductDetailsParams) { result, productDetailsList ->
                            if (emitter.isDisposed()) {
                                XDLogger.w("queryProductDetailsAsync task has disposed")
                            } else if (result.isSuccessResult()) {
                                XDLogger.i(
                                    "queryProductDetailsAsync success: " +
                                            "fetchedSize=${productDetailsList.productDetailsList.size}, " +
                                            "unfetchedSize=${productDetailsList.unfetchedProductList.size}"
                                )
                                // The whole result is emitted as success even when some ids could
                                // not be fetched; for example, three ids with one unknown logs
                                // fetchedSize=2, unfetchedSize=1 and still succeeds, so callers
                                // must inspect unfetchedProductList themselves.
                                emitter.onSuccess(productDetailsList)
                            } else {
                                XDLogger.e("queryProductDetailsAsync failed: code=${result.responseCode}, debugMsg=${result.debugMessage}")
                                emitter.onError(BillingException.from(result))
                            }
                        }
                    }
                }
                .firstOrError()
        } ?: Single.error(XDGError(60001, "queryProductDetailsAsync: productIds is empty"))
    }

    override fun queryPurchasesAsync(@ProductType productType: String): Single<List<Purchase>> {
        // Only emptiness is checked here; any non-empty string is passed on to the client as the
        // product type.
        return productType.takeIf { it.isNotEmpty() }?.let { type ->
            connect()
                .flatMapSingle { client ->
                    Single.create<List<Purchase>> { emitter ->
                        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(type)
                            .build()
                        client.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
                            if (emitter.isDisposed()) {
                                XDLogger.w("queryPurchasesAsync task has disposed")
                            } else if (result.isSuccessResult()) {
                                XDLogger.i("queryPurchasesAsync success: size=${purchases.size}")
                                emitter.onSuccess(purchases)
                            } else {
                                XDLogger.e("queryPurchasesAsync failed: code=${result.responseCode}, debugMsg=${result.debugMessage}")
                                emitter.onError(BillingException.from(result))
                            }
                        }
                    }
                }
                .firstOrError()
        } ?: Single.error(XDGError(60001, "queryPurchasesAsync: productType is empty"))
    }

    /**
     * Unlike the other calls this has no input check and the client call is synchronous, so it is
     * wrapped with Flowable.just. The returned result only reports whether the flow was launched;
     * the purchase outcome arrives afterwards through onPurchasesUpdated.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Single<BillingResult> {
        return connect()
            .flatMap { client ->
                val result = client.launchBillingFlow(activity, params)
                XDLogger.i("billingResult: respCode = ${result.responseCode}, debugMsg = ${result.debugMessage}")
                Flowable.just(result)
            }
            .firstOrError()
    }

    override fun consumeAsync(purchaseToken: String): Single<String> {
        return purchaseToken.takeIf { it.isNotEmpty() }?.let { token ->
            connect()
                .flatMapSingle { client ->
                    Single.create<String> { emitter ->
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build()
                        // The listener's purchaseToken parameter shadows the method's parameter,
                        // so the value emitted below is the token the client reports back, not the
                        // token passed in.
                        client.consumeAsync(consumeParams, ConsumeResponseListener { result, purchaseToken ->
                            if (emitter.isDisposed()) {
                                XDLogger.w("consumeAsync task has disposed")
                            } else if (result.isSuccessResult()) {
                                XDLogger.i("consumeAsync success")
                                if (EnvHelper.isLogDebuggable()) XDLogger.d("consumeAsync token: $purchaseToken")
                                // The token is logged only when debug logging is enabled; the
                                // emitted value is what callers use to match the consumed
                                // purchase.
                                emitter.onSuccess(purchaseToken)
                            } else {
                                XDLogger.e("consumeAsync failed: code=${result.responseCode}, debugMsg=${result.debugMessage}")
                                emitter.onError(BillingException.from(result))
                            }
                        })
                    }
                }
                .firstOrError()
        } ?: Single.error(XDGError(60001, "consumeAsync: purchaseToken is empty"))
    }

    /**
     * Same empty-token guard as consumeAsync, returning error 60001 without connecting.
     */
    override fun acknowledgePurchase(purchaseToken: String): Single<String> {
        return purchaseToken.takeIf { it.isNotEmpty() }?.let { token ->
            connect()
                .flatMapSingle { client ->
                    Single.create<String> { emitter ->
                        val acknowledgedPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build()
                        client.acknowledgePurchase(acknowledgedPurchaseParams) { result ->
                            if (emitter.isDisposed()) {
                                XDLogger.w("acknowledgePurchase task has disposed")
                            } else if (result.isSuccessResult()) {
                                XDLogger.i("acknowledgePurchase success")
                                // The acknowledge callback reports only a result, so the token
                                // passed in is emitted to identify the acknowledged purchase.
                                emitter.onSuccess(token)
                            } else {
                                XDLogger.e("acknowledgePurchase failed: code=${result.responseCode}, debugMsg=${result.debugMessage}")
                                emitter.onError(BillingException.from(result))
                            }
                        }
                    }
                }
                .firstOrError()
        } ?: Single.error(XDGError(60001, "acknowledgePurchase: purchaseToken is empty"))
    }

    override fun observerPurchaseUpdated(): Observable<PurchaseUpdateResult> {
        // hide() exposes the subject only as an Observable, so callers cannot push their own
        // results into it.
        return purchaseUpdateSubject.hide()
    }

    /**
     * Each callback is mapped to events: OK with purchases gives one Success per purchase, so two
     * purchases produce two events; OK with a null or empty list gives a single Failed carrying
     * code OK; USER_CANCELED gives Canceled; every other code gives Failed with the debug message.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        XDLogger.i("----- onPurchaseUpdated call ------")
        when (val code = result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                XDLogger.i("------ purchase success ------")
                if (purchases.isNullOrEmpty()) {
                    XDLogger.e("purchase success but purchase list is empty")
                    // The failure keeps the OK code, so subscribers cannot tell this case apart by
                    // code alone and must read the message.
                    purchaseUpdateSubject.onNext(PurchaseUpdateResult.Failed(code, "purchase list is empty"))
                } else {
                    for (purchase in purchases) {
                        XDLogger.i("purchase success: [$purchase]")
                        purchaseUpdateSubject.onNext(PurchaseUpdateResult.Success(code, purchase))
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                XDLogger.i("------ purchase user canceled ------")
                purchaseUpdateSubject.onNext(PurchaseUpdateResult.Canceled(code))
            }
            else -> {
                XDLogger.i("------ handle other error codes: ${result.debugMessage}, code:${result.responseCode} ------")
                // The debug message from the client is passed through unchanged as the failure
                // text.
                purchaseUpdateSubject.onNext(PurchaseUpdateResult.Failed(code, result.debugMessage))
            }
        }
    }

    /**
     * Every callback above counts only OK as success; any other code, including USER_CANCELED,
     * leads to the error path.
     */
    internal fun BillingResult.isSuccessResult(): Boolean {
        return responseCode == BillingClient.BillingResponseCode.OK
    }
}
