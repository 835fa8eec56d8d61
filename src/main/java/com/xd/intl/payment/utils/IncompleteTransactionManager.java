/*
 * Keeps a persisted set of unfinished purchase records and later matches them against purchases
 * returned by queryAllPurchase, uploading a pay certificate for each match. init loads the set
 * from the SP store through Gson and starts a delayed retry pipeline, and every add or remove
 * rewrites the whole set to that store. When an upload fails or the server reports no success, the
 * order is pushed onto a PublishSubject that replays it after five seconds, so uploads repeat
 * until one succeeds. getInstance returns the shared manager; add and remove throw
 * IllegalStateException until init has run.
 */
package com.xd.intl.payment.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.DealLegacyOrderAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class IncompleteTransactionManager {

    /**
     * Retry queue for failed uploads, subscribed once in init through observeDealLegacyOrder and
     * fed only by the failure branches of uploadPayCertificate.
     */
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPS = PublishSubject.create();

    private Gson mGson;
    private SP transactionSP;
    /**
     * Created in init as a CopyOnWriteArraySet, so loops over it see a snapshot and may remove
     * entries mid-loop without a ConcurrentModificationException.
     */
    private Set<IncompleteTransactionBean> cacheTransactionSet;

    /**
     * Set last in init; checkInit uses it to guard the public add and remove calls.
     */
    private boolean isInitialized;

    private static final String CACHE_KEY = "key_incomplete_transaction";
    private static final String CACHE_TRANSACTION_SP_NAME = "incompleteTransactionCacheSP";

    /**
     * Removes that exact record by set equality; null is ignored, and then nothing is rewritten.
     */
    public void removeTransaction(IncompleteTransactionBean preIncompleteTransactionBean) {
        checkInit();
        if (preIncompleteTransactionBean != null) {
            cacheTransactionSet.remove(preIncompleteTransactionBean);
            updateLocalCache();
        }
    }

    /**
     * Drops every cached record whose product id equals productId, then rewrites the store; an
     * empty or null id removes nothing but still rewrites.
     */
    public void removeTransaction(String productId) {
        checkInit();
        removeTransactionByProductId(productId);
        updateLocalCache();
    }

    private IncompleteTransactionManager() {

    }

    private void checkInit() {
        if (!isInitialized) {
            throw new IllegalStateException("manager not initialized!");
        }
    }

    /**
     * volatile together with the double-checked lock below keeps other threads from seeing a
     * partly constructed instance.
     */
    private static volatile IncompleteTransactionManager instance;

    public static IncompleteTransactionManager getInstance() {
        if (instance == null) {
            synchronized (IncompleteTransactionManager.class) {
                if (instance == null) {
                    instance = new IncompleteTransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each emitted action waits five seconds and then retries the upload on the main thread.
     * Because a failed upload emits a new action onto this same subject, a persistently failing
     * order is retried every five seconds, with no count kept.
     */
    private void observeDealLegacyOrder() {
        dealLegacyOrderPS.delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DealLegacyOrderAction>() {
                    @Override
                    public void onNext(DealLegacyOrderAction action) {
                        LegacyOrder legacyOrder = action.legacyOrder;

                        if (legacyOrder != null) {
                            uploadPayCertificate(legacyOrder.orderInfo, legacyOrder.purchaseDetails.originPurchase);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        XDLogger.e("dealLegacyOrderPS onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Removes all matches, not just the first; the loop can continue after each removal because
     * the set's iterator runs over a snapshot.
     */
    private void removeTransactionByProductId(String goodsId) {
        if (!TextUtils.isEmpty(goodsId)) {
            for (IncompleteTransactionBean temp : cacheTransactionSet) {
                if (TextUtils.equals(temp.getProductId(), goodsId)) {
                    cacheTransactionSet.remove(temp);
                }
            }
        }
    }

    /**
     * Serializes the entire set as a JSON array and overwrites CACHE_KEY, so the stored copy
     * mirrors memory after each change; the JSON is logged only when log debugging is enabled.
     */
    private void updateLocalCache() {
        String json = mGson.toJson(cacheTransactionSet);
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("IncompleteTransactionBean: " + json);
        }
        transactionSP.putString(CACHE_KEY, json);
    }

    /**
     * Sends the order fields plus two values from the Google purchase to the server. A success
     * flag leads to consuming the purchase in the background, while a false flag or a network
     * failure logs the failure and queues the order for a delayed retry. A null orderInfo does
     * nothing.
     */
    private void uploadPayCertificate(final XDGOrderInfo orderInfo, final Purchase googlePurchase) {
        if (orderInfo != null) {
            TDSGlobalPaymentComponent.getInstance()
                    .uploadPayCertificate(
                            orderInfo.gameOrderId,
                            orderInfo.productId,
                            googlePurchase.j(),
                            orderInfo.orderId,
                            googlePurchase.c(),
                            orderInfo.orderType,
                            orderInfo.serverId,
                            orderInfo.roleId,
                            orderInfo.ext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<SubmitOrderResult>() {
                        @Override
                        public void onSuccess(SubmitOrderResult submitOrderResult) {
                            if (submitOrderResult.isSuccess) {
                                XDLogger.i("ITM: incomplete transaction upload purchase success.");
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, googlePurchase.c());
                                TDSGlobalPaymentComponent.getInstance().consumeGooglePurchaseInBackground(orderInfo.orderId, googlePurchase);
                            } else {
                                XDLogger.i("ITM: incomplete transaction upload purchase failed.");
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, googlePurchase.c(), "-1", "submitOrderResult's isSuccess value is false");
                                dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                            }
                        }

                        @Override
                        public void onFailure(int stateCode, @NonNull XDGError error) {
                            XDLogger.i("ITM: incomplete transaction upload purchase error: " + error.getMessage());
                            // The XDGError code is sent as a string, matching the "-1" used when
                            // the server answers but reports no success.
                            String errorCode = Integer.toString(error.getCode());
                            String errorMessage = error.getMessage();
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, googlePurchase.c(), errorCode, errorMessage);
                            dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                        }
                    }));
        }
    }

    /**
     * Keeps at most one record per non-empty product id: with cached records for p1 and p2, adding
     * a new p1 record leaves the old p2 and the new p1. A record with an empty product id is added
     * without removing anything.
     */
    public void addTransaction(IncompleteTransactionBean incompleteTransactionBean) {
        checkInit();
        if (incompleteTransactionBean != null) {
            removeTransactionByProductId(incompleteTransactionBean.getProductId());
            cacheTransactionSet.add(incompleteTransactionBean);
            updateLocalCache();
        }
    }

    /**
     * Reads cacheTransactionSet directly, so init must already have created it. tempSet is a copy
     * taken now, before the asynchronous query, and it is what purchases are matched against.
     */
    public void checkIncompleteTransaction4Upload() {
        Set<IncompleteTransactionBean> tempSet = new HashSet<>(cacheTransactionSet.size());
        tempSet.addAll(cacheTransactionSet);

        TDSGlobalPaymentComponent.getInstance()
                .queryAllPurchase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<PurchaseDetails>>() {
                    @Override
                    public void onNext(List<PurchaseDetails> purchaseDetails) {
                        XDLogger.i("ITM: checkIncompleteTransaction4Upload purchaseDetail size: " + purchaseDetails.size());
                        // Starts as every cached record at the moment results arrive; each matched
                        // record is taken out, and whatever remains had no matching purchase.
                        Set<IncompleteTransactionBean> mismatchingSet = new HashSet<>(cacheTransactionSet);

                        for (PurchaseDetails item : purchaseDetails) {
                            Purchase purchase = item.originPurchase;
                            XDLogger.i("ITM: query purchase: " + purchase.toString());
                            // 1: purchased
                            if (purchase.h() == 1) {
                                // Skipped purchases are neither uploaded nor used to clear records
                                // from mismatchingSet.
                                if (TextUtils.isEmpty(purchase.c())) {
                                    continue;
                                }
                                for (final IncompleteTransactionBean tempCache : tempSet) {
                                    XDLogger.i("ITM: incomplete transaction : " + tempCache.toString());
                                    // Matches on the first entry of g() only; the break after the
                                    // upload means one purchase matches at most one cached record,
                                    // the first found in the set's iteration order.
                                    if (TextUtils.equals(tempCache.getProductId(), purchase.g().get(0))) {
                                        // 移除与缓存匹配的元素
                                        mismatchingSet.remove(tempCache);

                                        // Builds the order info from the cached record, with the
                                        // two zeros and false passed as fixed values.
                                        XDGOrderInfo orderInfo = new XDGOrderInfo(
                                                tempCache.getXdTradeNo(),
                                                tempCache.getProductId(),
                                                tempCache.getGameRoleId(),
                                                tempCache.getGameServerId(),
                                                tempCache.getGameExt(),
                                                0,
                                                0,
                                                tempCache.getGameOrderId(),
                                                false);
                                        uploadPayCertificate(orderInfo, purchase);
                                        break;
                                    }
                                }
                            }
                        }

                        // Unmatched records are joined with a trailing comma, so records A and B
                        // produce "A,B," in HashSet order, and the string is sent to the tracker;
                        // the records stay in the cache.
                        if (!mismatchingSet.isEmpty()) {
                            StringBuilder mismatchingTransactions = new StringBuilder();
                            for (IncompleteTransactionBean transaction : mismatchingSet) {
                                mismatchingTransactions.append(transaction.toString()).append(",");
                            }
                            PaymentLogger.getInstance().trackMismatchTransaction(mismatchingTransactions.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        XDLogger.w("ITM: checkIncompleteTransaction4Upload error: " + e.getMessage());
                    }
                });
    }

    /**
     * Parses the stored JSON as a HashSet of records and copies any non-empty result into a fresh
     * CopyOnWriteArraySet; a missing or empty string leaves the set empty. Repeat calls only log a
     * warning, so the retry subscription is made once.
     */
    public void init() {
        if (isInitialized) {
            XDLogger.w("TransactionManager is already initialized, no need to repeat initialization!");
            return;
        }
        transactionSP = SP.getSP(CACHE_TRANSACTION_SP_NAME);
        cacheTransactionSet = new CopyOnWriteArraySet<>();
        String cacheStr = transactionSP.getString(CACHE_KEY, null);
        mGson = new GsonBuilder().create();
        if (!TextUtils.isEmpty(cacheStr)) {
            Set<IncompleteTransactionBean> tempSet = mGson.fromJson(cacheStr, new TypeToken<HashSet<IncompleteTransactionBean>>() {
            }.getType());
            if (tempSet != null && !tempSet.isEmpty()) {
                cacheTransactionSet.addAll(tempSet);
            }
        }
        XDLogger.i("ITM: cache size: " + cacheTransactionSet.size());
        // 启动后延迟处理上报 purchase token 事件
        observeDealLegacyOrder();
        isInitialized = true;
    }
}
