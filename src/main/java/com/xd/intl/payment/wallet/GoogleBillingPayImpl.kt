/*
 * Wraps an asynchronous billing connection in RxJava types so callers can connect, start a
 * purchase, query purchases and product details, and acknowledge and consume purchases. Every
 * operation starts from connect() and takes only the first connection emitted. Purchase results
 * come back through onPurchasesUpdated and are forwarded to the subject handed to init.
 * Acknowledge and consume requests go through acknowledgeAndConsumeSubject and run on one
 * background thread. On success they clear the pending transaction, and on most failures they
 * queue themselves again. Call init before acknowledgeOrConsumePurchase, because a PublishSubject
 * drops items sent while it has no subscriber.
 */
package com.xd.intl.payment.wallet

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.D_2
import com.android.billingclient.api.E_2
import com.android.billingclient.api.G_2
import com.android.billingclient.api.H_2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.b_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.o_2
import com.android.billingclient.api.z_2
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.GoogleProductWrapper
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.PurchasesResultWrapper
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseAction
import com.xd.intl.payment.models.ConsumePurchaseParams
import com.xd.intl.payment.utils.IncompleteTransactionManager
import com.xd.intl.payment.wallet.flow.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Passes itself as the first argument to createBillingFlowable, and onPurchasesUpdated turns each
 * update into a PurchaseUpdateResult.
 */
class GoogleBillingPayImpl : IBillingPay, D_2 {

  /**
   * Stays null until init runs, and every use goes through ?., so purchase updates that arrive
   * before init are dropped without an error.
   */
  private var updateSubject: PublishSubject<PurchaseUpdateResult>? = null
  /**
   * Fed from two places: acknowledgeOrConsumePurchase for new requests and the failure branch in
   * listen2AcknowledgeAndConsumePurchase for retries. Each call to init adds one more subscriber,
   * and every subscriber handles every action.
   */
  val acknowledgeAndConsumeSubject by lazy {
    PublishSubject.create<ConsumePurchaseAction>()
  }
  /**
   * A single thread makes actions and their results run one at a time, in the order they were
   * queued.
   */
  private val singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

  /**
   * Holds only the latest chain and is overwritten for each action, so disposing it cancels that
   * chain alone while earlier chains keep running.
   */
  private var acknowledgeOrConsumeDisposable: Disposable? = null

  /**
   * 将构建billingClient的逻辑放在主线程
   */
  private val connectionFlowable: Flowable<h_2> = Completable.complete()
      .observeOn(AndroidSchedulers.mainThread())
      .andThen(
          BillingClientFactory(LifeUtil.getApp().applicationContext).createBillingFlowable(this,
              object : IBillingServiceConnectionStateListener {

                override fun onBillingSetupFinished() {
                  // Do nothing when billing service connection success.
                }

                // After dispose the chain reports neither success nor failure, so the retry branch
                // does not run and the transaction stays recorded in IncompleteTransactionManager.
                override fun onBillingServiceDisconnected() {
                  // 取消ack and consume的task
                  acknowledgeOrConsumeDisposable?.dispose()
                }
              }))

  // 0: OK
  fun isSuccessResult(result: n_2): Boolean {
    // Every callback in this class uses this check to decide between onSuccess and onError.
    return result.b() == 0
  }

  /**
   * The retry logic in listen2AcknowledgeAndConsumePurchase retries only errors of this type, so
   * failures built here can be retried and XDGError failures cannot.
   */
  fun exceptionFromResult(result: n_2): PayFlowException {
    return PayFlowException(result.b(), result.a())
  }

  /**
   * Makes one subscription that turns each ConsumePurchaseAction into an acknowledge-then-consume
   * chain. It also logs the outcome and decides whether to queue a retry.
   */
  private fun listen2AcknowledgeAndConsumePurchase() {
    acknowledgeAndConsumeSubject
        .observeOn(singleThreadScheduler)
        .subscribe(AbstractSubscriber { t, error ->
          if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("----ack & consume finished---- thread_id:" + Thread.currentThread().id)
          }

          // apply returns its receiver, so the ?: branch runs only when params is null, never
          // after a non-null params block.
          t.params?.apply {
            val xdOrderId = xdOrderId
            var delay = t.delay
            // If the purchase is already acknowledged, only consume runs. Otherwise consume is
            // chained with flatMap, so it runs only after acknowledge succeeds, and an acknowledge
            // failure skips consume.
            val single = if (isAcknowledged) {
              consumePurchase(xdOrderId, purchaseToken)
            } else {
              val sourceSingle = acknowledgePurchase(xdOrderId, purchaseToken)
              sourceSingle.flatMap {
                consumePurchase(xdOrderId, purchaseToken)
              }
            }
            // The action's delay is passed to delay. Fresh requests carry 0, and requeued ones
            // carry 5.
            acknowledgeOrConsumeDisposable = single
                .delay(delay.toLong(), TimeUnit.SECONDS)
                .observeOn(singleThreadScheduler) // 保证频繁外层的ack & consume 调用时，consume串行执行
                .subscribe(Consumer {
                  // 执行到这里就说明consume已经执行完毕，移除需要补单的productId
                  IncompleteTransactionManager.getInstance().removeTransaction(productId)
                  if (EnvHelper.isLogDebuggable()) {
                    XDLogger.i("----ack & consume success---- thread_id:" + Thread.currentThread().id)
                    XDLogger.i(
                        "is main thread:" +
                        (Thread.currentThread() === Looper.getMainLooper().getThread()))
                  }
                  PaymentLogger.getInstance()
                      .consumePurchaseSuccess(productId, xdOrderId, billingOrderId)

                }, Consumer {
                  // Example: a PayFlowException with resultCode 6 queues a new action with the
                  // same params and delay 5. If isAcknowledged was false, acknowledge runs again
                  // too. Codes 8 and 5, and any non-PayFlowException such as the XDGError for an
                  // empty token, are not queued again. There is no retry count, so each qualifying
                  // failure queues one more attempt.
                  XDLogger.e("----ack & consume fail---- : " + it.message)
                  if (it is PayFlowException) {
                    if (it.resultCode != 8 && it.resultCode != 5) {
                      // 除结果码 8、5 以外的错误，delay时间后再进行一次消耗操作
                      acknowledgeAndConsumeSubject.onNext(
                          ConsumePurchaseAction(this, 5 /* 延时5s再消耗一次 */))
                    }
                  }
                  // Runs on every failure, including ones that were just requeued, so one purchase
                  // can log several failures.
                  PaymentLogger.getInstance()
                      .consumePurchaseFailed(productId, xdOrderId, billingOrderId, it.message)
                })
          } ?: apply {
            // error may also be null, in which case the message falls back to "unknown error.".
            XDLogger.e("----ack & consume finished---- fail:" + error?.message)
            PaymentLogger.getInstance().consumePurchaseFailed("", "", "", error?.message ?: "unknown error.")
          }
        })
  }

  /**
   * Stores the subject that receives onPurchasesUpdated results, then starts the subscription that
   * processes acknowledge and consume actions.
   */
  fun init(purchaseUpdateResultPublishSubject: PublishSubject<PurchaseUpdateResult>) {
    updateSubject = purchaseUpdateResultPublishSubject
    listen2AcknowledgeAndConsumePurchase()
  }

  /**
   * Only a purchaseState of 1 is queued, with delay 0. Any other state is logged as a failure and
   * nothing is acknowledged or consumed.
   */
  override fun acknowledgeOrConsumePurchase(consumePurchaseParams: ConsumePurchaseParams) {
    if (EnvHelper.isLogDebuggable()) {
      XDLogger.d("consumePurchaseInBackground: token = ${consumePurchaseParams.purchaseToken}, "
          + "purchase state:" + consumePurchaseParams.purchaseState)
    }
    // A null productId is logged as "-1" here and in the else branch below.
    PaymentLogger.getInstance().startConsumePurchase(consumePurchaseParams.productId ?: "-1",
        consumePurchaseParams.xdOrderId,
        consumePurchaseParams.billingOrderId)
    try {
      // 1: PURCHASED
      if (consumePurchaseParams.purchaseState == 1) {
        XDLogger.i("consumePurchaseInBackground 111")
        acknowledgeAndConsumeSubject.onNext(ConsumePurchaseAction(consumePurchaseParams, 0))
      } else {
        PaymentLogger.getInstance().consumePurchaseFailed(consumePurchaseParams.productId ?: "-1",
            consumePurchaseParams.xdOrderId,
            consumePurchaseParams.billingOrderId,
            "purchase state is not PURCHASED, value is ${consumePurchaseParams.purchaseState}")
      }
    } catch (e: Exception) {
      XDLogger.w("acknowledgeOrConsumePurchase error: ${e}")
      // The catch logs empty ids because the exception may have come before the params could be
      // read.
      PaymentLogger.getInstance().consumePurchaseFailed("", "", "", "consume purchase error due to purchase is null")
    }
  }

  /**
   * Returns the same shared Flowable instance on every call. The operations below each subscribe
   * to it and use only the first value through firstOrError.
   */
  override fun connect(): Flowable<h_2> {
    return connectionFlowable
  }

  /**
   * Wraps the result of l in a PayResult whatever b() reports, so a failed launch still succeeds
   * as a Single and the caller must inspect PayResult. The outcome of the purchase itself arrives
   * later through onPurchasesUpdated.
   */
  override fun launchBillingFlow(activity: Activity,
      params: m_2): Single<PayResult> {
    return connect()
        .flatMap {
          val billingResult = it.l(activity, params)
          val debugMessage = billingResult.a()
          val responseCode = billingResult.b()
          XDLogger.i("billingResult: respCode = $responseCode, debugMsg = $debugMessage")
          Flowable.just(PayResult(billingResult))
        }
        .firstOrError()
  }

  /**
   * A null or empty token fails at once with XDGError 9999, without connecting. On success the
   * Single emits the same token it was given.
   */
  override fun acknowledgePurchase(xdOrderId: String?,
      purchaseToken: String?): Single<String> {
    return if (purchaseToken.isNullOrEmpty()) {
      Single.error(
          XDGError(9999, "acknowledgePurchase param: 'purchase' is null, please check."))
    } else {
      return connect()
          .flatMapSingle {

        Single.create<String> { emitter ->
          val acknowledgeParams =
              b_2.b().b(purchaseToken).a()
          // If the Single was disposed before the callback fires, the result is only logged and
          // the emitter is left untouched.
          it.a(acknowledgeParams) { billingResult: n_2 ->
            if (emitter.isDisposed) {
              XDLogger.w("acknowledgePurchase task has disposed")
            } else if (isSuccessResult(billingResult)) {
              XDLogger.i("acknowledgePurchase onAcknowledgePurchaseResponse success")
              emitter.onSuccess(purchaseToken)
            } else {
              val errorMsg =
                  "acknowledgePurchase onAcknowledgePurchaseResponse fail: code=${billingResult.b()}, " + "debugMsg=${billingResult.a()}"
              XDLogger.e(errorMsg)
              emitter.onError(exceptionFromResult(billingResult))
            }
          }
        }
      }.firstOrError()
    }
  }

  /**
   * Fails with XDGError 9999 on a null or empty skuType. Otherwise it asks the connection for
   * purchases of that type and emits them with the result in a PurchasesResultWrapper.
   */
  override fun queryPurchases(skuType: String?): Single<PurchasesResultWrapper> {
    return if (skuType.isNullOrEmpty()) {
      Single.error(
          XDGError(9999, "queryPurchases param: 'skuType' is null oe empty, please check"))
    } else {
      connect().flatMapSingle {
        Single.create<PurchasesResultWrapper> { emitter ->
          val queryParams = G_2.a().b(skuType).a()
          it.q(queryParams) { billingResult: n_2, purchases: List<Purchase> ->
            if (emitter.isDisposed) {
              XDLogger.w("queryPurchases task has disposed")
            } else if (isSuccessResult(billingResult)) {
              XDLogger.i(
                  "queryPurchasesAsync onQueryPurchasesResponse success, purchase size: ${purchases.size}")
              emitter.onSuccess(PurchasesResultWrapper(billingResult, purchases))
            } else {
              val errorMsg =
                  "queryPurchasesAsync onQueryPurchasesResponse failed: code=${billingResult.b()}, " + "debugMsg=${billingResult.a()}"
              XDLogger.e(errorMsg)
              emitter.onError(exceptionFromResult(billingResult))
            }
          }
        }
      }.firstOrError()
    }
  }

  /**
   * Same shape as acknowledgePurchase, but it emits the token passed to the callback rather than
   * the input token. The error text for an empty token reuses the acknowledgePurchase prefix.
   */
  override fun consumePurchase(xdOrderId: String?,
      purchaseToken: String?): Single<String> {
    return if (purchaseToken.isNullOrEmpty()) {
      Single.error(XDGError(9999,
          "acknowledgePurchase param: 'purchaseToken' is null or empty, please check."))
    } else {
      connect().flatMapSingle {
        return@flatMapSingle Single.create<String> { emitter ->
          val consumeParams =
              o_2.b().b(purchaseToken).a()
          it.b(consumeParams) { billingResult: n_2, token: String ->
            if (emitter.isDisposed) {
              XDLogger.w("consumePurchase task has disposed")
            } else if (isSuccessResult(billingResult)) {
              XDLogger.i("consumeAsync onConsumeResponse success")
              if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("consumeAsync onConsumeResponse success token: $token")
              }
              emitter.onSuccess(token)
            } else {
              val errorMsg =
                  "consumeAsync onConsumeResponse fail: code=${billingResult.b()}, " + "debugMsg=${billingResult.a()}"
              XDLogger.e(errorMsg)
              emitter.onError(exceptionFromResult(billingResult))
            }
          }
        }
      }.firstOrError()
    }
  }

  /**
   * A b() of 0 emits one Success for each purchase, and none if the list is null or empty. A b()
   * of 1 emits exactly one Canceled whatever the list holds. Any other code, for example 7, emits
   * one Failed(7, a()). Purchases in the cancel and other branches are only logged.
   */
  override fun onPurchasesUpdated(billingResult: n_2,
      purchases: List<Purchase>?) {
    XDLogger.i("----- onPurchaseUpdated call ------")
    val responseCode = billingResult.b()

    val debugMessage = billingResult.a()
    when (responseCode) {
      // OK
      0 -> {
        XDLogger.i("------ purchase success ------")
        purchases?.apply {
          forEach {
            XDLogger.i("purchase success:[" + it + "]")
            updateSubject?.onNext(PurchaseUpdateResult.Success(responseCode, it))
          }
        }
      }
      // USER_CANCELED
      1 -> {
        XDLogger.i("------ purchase user canceled ------")
        purchases?.apply {
          forEach {
            XDLogger.i("purchase user other:[" + it + "]")
          }
        }
        updateSubject?.onNext(PurchaseUpdateResult.Canceled(responseCode))
      }
      // 处理其他错误码
      else -> {
        XDLogger.i("------ handle any other error codes ------" + debugMessage + ", code:" + responseCode)
        purchases?.apply {
          forEach {
            XDLogger.i("purchase user other:[" + it + "]")
          }
        }
        updateSubject?.onNext(PurchaseUpdateResult.Failed(responseCode, debugMessage))
      }
    }
  }

  /**
   * Always queries the "inapp" type and builds one PurchaseDetails per returned purchase. Errors
   * from queryPurchases pass through unchanged.
   */
  override fun queryRestoredPurchases(): Single<List<PurchaseDetails>> {
    return queryPurchases("inapp")
        .map {
          return@map it.purchasesList.map {
            return@map PurchaseDetails.Builder(it).build()
          }
        }
  }

  /**
   * Runs a j("fff") check on the connection. When its b() is -2 it uses the SkuDetails query, and
   * for any other value it uses the product-details query. The caller tells which path ran from
   * the GoogleProductWrapper subtype.
   */
  override fun queryWithProducts(skuIds: List<String>?): Single<GoogleProductWrapper> {
    if (skuIds.isNullOrEmpty()) {
      return Single.error(
          XDGError(9999, "queryWithProducts param: 'skuIds' is null or empty, please check."))
    } else {
      return connect().flatMapSingle {
        return@flatMapSingle Single.create<GoogleProductWrapper> { emitter ->
          val isSupported = it.j("fff")
          // -2: FEATURE_NOT_SUPPORTED，回退到SkuDetails查询
          if (-2 == isSupported.b()) {
            val skuDetailsParams = H_2.c()
                .b(skuIds)
                .c("inapp")
                .a()
            it.s(skuDetailsParams) { billingResult: n_2, skuDetailList: List<SkuDetails>? ->
              if (emitter.isDisposed) {
                XDLogger.w("querySkuDetailsAsync task has disposed")
              } else if (isSuccessResult(billingResult)) {
                XDLogger.i(
                    "querySkuDetailsAsync onSkuDetailsResponse success: size -> ${skuDetailList?.size
                        ?: -1}")
                // A null list from the callback becomes an empty list, so callers never receive
                // null here.
                emitter.onSuccess(
                    GoogleProductWrapper.SkuDetailsWrapper(skuDetailList ?: emptyList()))
              } else {
                val errorMsg =
                    "querySkuDetailsAsync onSkuDetailsResponse failed: code=${billingResult.b()}, " + "debugMsg=${billingResult.a()}"
                XDLogger.e(errorMsg)
                emitter.onError(exceptionFromResult(billingResult))
              }
            }
          } else {
            // Builds one entry per id, each with type "inapp", so two ids produce two entries sent
            // in one request.
            val productList = skuIds.map {
              return@map E_2.b_2
                  .a()
                  .b(it)
                  .c("inapp")
                  .a()
            }
            val builtPrdParams = E_2
                .a()
                .b(productList)
                .a()
            it.n(builtPrdParams) { billingResult: n_2, productDetails: MutableList<z_2> ->
              if (emitter.isDisposed) {
                XDLogger.w("queryProductDetailsAsync task has disposed")
              } else if (isSuccessResult(billingResult)) {
                XDLogger.i(
                    "queryProductDetailsAsync onProductDetailsResponse success: size -> ${productDetails.size}")
                emitter.onSuccess(GoogleProductWrapper.ProductDetailsWrapper(productDetails))
              } else {
                val errorMsg =
                    "queryProductDetailsAsync onProductDetailsResponse failed: code=${billingResult.b()}, " +
                        "debugMsg=${billingResult.a()}"
                XDLogger.e(errorMsg)
                emitter.onError(exceptionFromResult(billingResult))
              }
            }
          }
        }
      }.firstOrError()
    }
  }

  /**
   * Queries a one-element list and returns the first result from either wrapper type. An empty
   * result becomes XDGError 9999 rather than an empty value.
   */
  override fun queryWithProduct(skuId: String?): Single<GoogleProductDetails> {
    return if (skuId.isNullOrEmpty()) {
      Single.error(
          XDGError(9999, "queryWithProduct param: 'skuId' is null or empty, please check."))
    } else {
      queryWithProducts(listOf(skuId)).flatMap {
        if (it is GoogleProductWrapper.ProductDetailsWrapper && it.list.isNotEmpty()) {
          return@flatMap Single.just(
              GoogleProductDetails.newBuilder(it.list[0]).build())
        } else if (it is GoogleProductWrapper.SkuDetailsWrapper && it.list.isNotEmpty()) {
          return@flatMap Single.just(
              GoogleProductDetails.newBuilder(it.list[0]).build())
        } else {
          val errorMsg =
              "query by product id: $skuId find empty ProductDetails or SkuDetails, please check!"
          XDLogger.e(errorMsg)
          return@flatMap Single.error(XDGError(9999, errorMsg))
        }
      }
    }
  }

  /**
   * Looks up the product first, then starts billing through launchBillingFlow, which calls
   * connect() again. userId is set on the params only when it is non-empty.
   */
  fun startPayWithProduct(activity: Activity, skuId: String?,
      userId: String?): Single<PayResult> {
    return if (skuId.isNullOrEmpty()) {
      Single.error(
          XDGError(9999, "startPayWithProduct param: 'skuId' is null oe empty, please check"))
    } else {
      return queryWithProducts(listOf(skuId)).flatMap {
        val paramBuilder = m_2.a()
        if (!userId.isNullOrEmpty()) {
          XDLogger.i("startPayWithProduct userId: $userId")
          paramBuilder.c(userId)
        }
        // On the product-details path every returned entry becomes a param. On the SkuDetails path
        // only the first entry is used, and an empty list fails with XDGError 9999 before any flow
        // is launched.
        when (it) {
          is GoogleProductWrapper.ProductDetailsWrapper -> paramBuilder.e(
              it.list.map {
                return@map m_2.b_2
                    .a()
                    .c(it).a()
              })
          is GoogleProductWrapper.SkuDetailsWrapper -> {
            if (it.list.isEmpty()) {
              val errorMsg =
                  "startPayWithProduct product id: $skuId find empty SkuDetails, please check!"
              XDLogger.e(errorMsg)
              return@flatMap Single.error<PayResult>(XDGError(9999, errorMsg))
            }
            paramBuilder.f(it.list[0])
          }
        }
        launchBillingFlow(activity, paramBuilder.a())
      }
    }
  }

  /**
   * The two callbacks given to createBillingFlowable. Only a disconnect has an effect here, which
   * is to dispose the latest acknowledge and consume chain.
   */
  internal interface IBillingServiceConnectionStateListener {
    fun onBillingSetupFinished()
    fun onBillingServiceDisconnected()
  }
}
