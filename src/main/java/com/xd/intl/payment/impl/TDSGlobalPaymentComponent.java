/*
 * Runs in-app payments: it creates server-side orders, launches Google Play billing or a
 * per-channel pay task, uploads purchase receipts to the server, and then acknowledges or consumes
 * the purchase. One shared instance holds the callback and Activity of the payment in progress,
 * plus two PublishSubjects. Billing outcomes arrive on one subject and listenToPurchaseUpdate
 * routes them to submitOrder. Failed uploads are pushed on the other subject and resubmitted by
 * submitOrderInternal five seconds later. init must run first, and several entry points refuse
 * work until it has; progress and order state are also published to a caller-supplied subject, and
 * showPurchaseResult turns the numeric result codes into toasts.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.z_2;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.RxLoadingTransformer;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.GoogleProductWrapper;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchaseUpdateResult;
import com.xd.intl.payment.entities.PurchasesResultWrapper;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.models.ConsumePurchaseParams;
import com.xd.intl.payment.models.DealLegacyOrderAction;
import com.xd.intl.payment.models.PaymentService;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;
import com.xd.intl.payment.wallet.PurchaseResultSubscriber;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * 默认payment组件实现类
 * 外层通过单例调用，不直接new
 * 通过RxJava 操作状态
 */
public class TDSGlobalPaymentComponent {

    /**
     * Error message thrown by lostOrderSupply when no matching purchase is found; its onError
     * compares the message against this constant to report code 2 rather than a generic failure,
     * so both sides must keep using this constant.
     */
    private static final String NO_PURCHASE = "no purchase";
    /**
     * Lazy holder: the JVM initializes this nested class, and so creates the single instance, only
     * on the first getInstance call, and class initialization is thread-safe.
     */
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    // 只保存当前支付的Activity
    private WeakReference<Activity> currentPayActivityReference;

    /**
     * Created by init and also lazily by getPaymentService, so methods that reach the service
     * without the init check still get an instance.
     */
    private PaymentService paymentService;
    /**
     * Callback of the payment flow in progress. It is set by startPaymentProcess and submitOrder
     * and cleared to null at each terminal result. listenToPurchaseUpdate reads it to decide where
     * a billing update belongs, so starting a new flow overwrites the previous one.
     */
    private XDGPaymentCallback<Object> paymentCallback;

    /**
     * Set once by init and never reset, so repeated init calls do not add duplicate subscribers to
     * the internal subjects.
     */
    private boolean initialized = false;
    // 购买状态更新通知
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;
    /**
     * Built on first use by getGoogleBillingPayImpl, which wires it to
     * purchaseUpdatePublishSubject.
     */
    private GoogleBillingPayImpl googleBillingPay;

    // 记录已提交的promotion订单的purchaseToken，单次app生命周期有效
    private final Set<String> promotionTokenSet = new HashSet<>();

    // 用于记录正在处理中的订单，单次app生命周期有效，避免重复提交
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();

    /**
     * Price and currency of the last product looked up in submitOrder; they are passed into the
     * purchase event on success and keep their previous values (initially 0 and "USD") when a
     * lookup yields no offer details.
     */
    private double skuDetailsPrice = 0;
    private String skuDetailsCurrency = "USD";

    /**
     * 用于监听购买结果更新
     */
    private final PublishSubject<PurchaseUpdateResult> purchaseUpdatePublishSubject =
        PublishSubject.create();
    /**
     * 用于延迟重新提交未处理成功的订单
     */
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject =
        PublishSubject.create();

    /**
     * The subject may be null; every emission on it below is null-checked. Only the first init
     * call takes effect: a later call replaces the subject, but the private init returns early.
     */
    public void init(PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject){
        this.tdsPurchaseUpdatePublishSubject = tdsPurchaseUpdatePublishSubject;
        init();
    }



    /**
     * 内部初始化消息订阅关系
     */
    private void init() {
        // Guarding here keeps listenToPurchaseUpdate and listenToLegacyOrder from subscribing
        // twice, which would process each billing update or retry twice.
        if (initialized) {
            return;
        }
        initialized = true;
        // Created eagerly here even though getPaymentService would create it on demand.
        paymentService = new PaymentService();
        // 监听消费情况，对所有支付状态进行处理
        listenToPurchaseUpdate();
        // 对提交失败的订单做延迟重试
        listenToLegacyOrder();
    }

    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        // Defaults to one-time ("inapp") purchases.
        return queryAllPurchase("inapp");
    }
    /**
     * 查询所有购买数据
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase(final String queryProductType) {
        // queryProductType must be non-null because equals is called on it; any value other than
        // "inapp" is treated as "subs", so both "subs" and an unknown string such as "x" query
        // subscriptions.
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        String productType = "inapp";
        if (!queryProductType.equals(productType)) {
            productType = "subs";
        }
        return getGoogleBillingPayImpl().queryPurchases(productType)
            .flatMapObservable(
                new Function<PurchasesResultWrapper,
                    ObservableSource<? extends List<PurchaseDetails>>>() {
                    @Override
                    public ObservableSource<? extends List<PurchaseDetails>> apply(
                        PurchasesResultWrapper purchasesResultWrapper)
                        throws Exception {
                        // A nonzero b() on the billing result turns the whole query into an error
                        // whose message is the result's a() value, so callers see either the full
                        // list or an error, never a partial list.
                        if (purchasesResultWrapper.getBillingResult().b() != 0) {
                            throw new RuntimeException(
                                purchasesResultWrapper.getBillingResult().a());
                        }

                        // Each Purchase is wrapped in a PurchaseDetails in the same order the
                        // billing query returned them; an empty purchase list yields an empty list
                        // rather than an error.
                        List<PurchaseDetails> purchaseDetailsList = new ArrayList<>();
                        List<Purchase> purchases = purchasesResultWrapper.getPurchasesList();

                        for (Purchase purchase : purchases) {
                            purchaseDetailsList.add(new PurchaseDetails.Builder(purchase).build());
                        }
                        return Observable.just(purchaseDetailsList);
                    }
                });
    }

    private GoogleBillingPayImpl getGoogleBillingPayImpl() {
        // Created on first use and not synchronized, so callers are expected to reach it from one
        // thread at a time; handing it purchaseUpdatePublishSubject is what routes billing
        // outcomes into listenToPurchaseUpdate.
        if (googleBillingPay == null) {
            googleBillingPay = new GoogleBillingPayImpl();
            googleBillingPay.init(purchaseUpdatePublishSubject);
        }
        return googleBillingPay;
    }


    public static TDSGlobalPaymentComponent getInstance() {
        // Only way to obtain the component; the Holder idiom gives one instance per process.
        return Holder.INSTANCE;
    }


    private PaymentService getPaymentService() {
        // Fallback creation for callers that reach the service before init has run.
        if (paymentService == null) {
            paymentService = new PaymentService();
        }
        return paymentService;
    }


    /**
     * 对未能处理的legacy订单做延迟补单处理
     */
    private void listenToLegacyOrder() {
        // Every LegacyOrder pushed on this subject is held for 5 seconds, then resubmitted on the
        // main thread. submitOrderInternal pushes the order again whenever the upload fails, so an
        // order keeps cycling every 5 seconds until the server accepts it; this class sets no cap
        // on the number of attempts.
        dealLegacyOrderPublishSubject.delay(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractSubscriber(
                new Callback<DealLegacyOrderAction>() {
                    @Override
                    public void onCallback(DealLegacyOrderAction result, XDGError e) {
                        // A null result means the subscriber reported an error instead of an
                        // action, which is only logged.
                        if (result != null) {
                            submitOrderInternal(result.legacyOrder);
                        } else {
                            XDLogger.e("lisenToLegacyOrder error:" + (e != null
                                ? e.getDetailDebugMsg()
                                : "unknown error"));
                        }
                    }
                }));
    }


    /**
     * 对所有消费结果做处理
     */
    private void listenToPurchaseUpdate() {
        // 订阅广播消息，进行对应处理
        purchaseUpdatePublishSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new PurchaseResultSubscriber(new Callback<PurchaseUpdateResult>() {
                @Override
                public void onCallback(PurchaseUpdateResult purchaseUpdateResult,
                                       XDGError error) {
                    XDLogger.i("---- listenToPurchaseUpdate ----");
                    // The purchase may be null; when present, its c() value is handed to the
                    // payment logger before the outcome type is examined.
                    Purchase purchase = purchaseUpdateResult.getPurchases();
                    if (purchase != null) {
                        PaymentLogger.getInstance().setPaymentProcessBankTradeNo(purchase.c());
                    }
                    // Success is accepted only when the pending callback's order has the same
                    // productId as element 0 of purchase.g(). Any other combination, including a
                    // missing callback or order info, ends the current flow with code -1.
                    if (purchaseUpdateResult instanceof PurchaseUpdateResult.Success) {

                        PaymentLogger.getInstance().receivePurchaseToken();
                        // On a match, paymentCallback is not cleared here; submitOrder takes it
                        // over and clears it once the upload finishes.
                        if (purchase != null && paymentCallback != null
                            && paymentCallback.originOrderInfo != null
                            && paymentCallback.originOrderInfo.productId.equals(
                            purchase.g().get(0))) {
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("update action --> purchase: " + purchase);
                            }
                            // 接收到订单，准备提交
                            submitOrder(new PurchaseDetails.Builder(purchase).build(),
                                paymentCallback, false);
                        } else {
                            // 不是本次订单的推送
                            XDLogger.e("other error, purchase=" + (
                                purchase != null ? purchase.toString() : "null") + ", originOrderInfo=" + (
                                paymentCallback != null
                                    && paymentCallback.originOrderInfo != null
                                    ? paymentCallback.originOrderInfo.toString() : "null"));
                            // In this branch the field is not reset, so the same callback stays in
                            // place for a later update.
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(-1, "其它错误"), null);
                            } else {
                                paymentCallbackNullTips();
                            }
                        }
                    } else if (purchaseUpdateResult
                        instanceof PurchaseUpdateResult.Canceled) {
                        XDLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");
                        // A cancel drops the incomplete-transaction marker added by
                        // startPaymentProcess, reports code 1 and ends the flow by clearing the
                        // callback.
                        if (paymentCallback != null) {
                            IncompleteTransactionManager.getInstance()
                                .removeTransaction(
                                    paymentCallback.currentIncompleteTransactionBean);
                            paymentCallback.onPaymentCallbackReal(
                                new XDGPaymentResult(1, "用户取消"), null);
                            paymentCallback = null;
                        } else {
                            paymentCallbackNullTips();
                        }
                    } else if (purchaseUpdateResult
                        instanceof PurchaseUpdateResult.Failed) {
                        // For response code 7, the already-owned purchase is recovered through
                        // lostOrderSupply instead of being reported as a failure. lostOrderSupply
                        // dereferences the callback it is given, so this path relies on a payment
                        // flow being active.
                        int code = purchaseUpdateResult.getRespCode();
                        // 7: ITEM_ALREADY_OWNED
                        if (code == 7) {
                            XDLogger.i(
                                "listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                            //补货处理
                            lostOrderSupply(paymentCallback);
                        } else {
                            // Every other failure ends the flow: the incomplete marker is removed,
                            // code 2 maps to result -2, and any other code maps to -1 with the
                            // billing response code and debug message attached.
                            if (paymentCallback != null) {
                                IncompleteTransactionManager.getInstance()
                                    .removeTransaction(
                                        paymentCallback.currentIncompleteTransactionBean);
                                // 2: SERVICE_UNAVAILABLE
                                if (code == 2) {
                                    paymentCallback.onPaymentCallbackReal(
                                        new XDGPaymentResult(-2, "网络错误"), null);
                                } else {
                                    paymentCallback.onPaymentCallbackReal(
                                        new XDGPaymentResult(-1,
                                            "其它错误, origin response code: " + code
                                                + ", debug message: " + ((PurchaseUpdateResult.Failed) purchaseUpdateResult)
                                                .getDebugMsg()),
                                        null);
                                }
                                paymentCallback = null;
                            } else {
                                paymentCallbackNullTips();
                            }
                            XDLogger.i(
                                "listenToPurchaseUpdate BillingResponseCode Other Error code: "
                                    + code + ", debug message: " + ((PurchaseUpdateResult.Failed) purchaseUpdateResult)
                                    .getDebugMsg());
                        }
                    } else {
                        XDLogger.e("onPurchaseUpdate error: " + (error != null
                            ? error.getDetailDebugMsg()
                            : "unknown error"));
                    }
                }
            }));
    }

    /**
     * Used wherever a billing outcome arrives while no flow is waiting for it; the outcome is only
     * logged.
     */
    private void paymentCallbackNullTips() {
        XDLogger.w("payment process callback has null value, can't callback result.");
    }

    /**
     * 防沉迷, 由于充值限制，弹出窗
     */
    private void showAntiAddictionPayLimitDialog(Activity activity, String title, String content, String msg, XDGPaymentCallback<Object> paymentCallback) {
        // Shown when order creation is refused with codes 42902 or 40023. The cancel label is
        // empty and the confirm label fixed. Confirming reports code -1 with the server message.
        // If the dialog cannot be created or shown, the same code is reported with the exception
        // text, so the caller always gets one result.
        try {
            String cancel = "";
            String confirm = "确定";
            XDCommonDialog
                    .newInstance(title, content, true, cancel, confirm, null, null, new Function0<Boolean>() {
                        @Override
                        public Boolean invoke() {
                            // 确认后，回调支付失败
                            if (paymentCallback != null) {
                                // The msg reported is the server error message, not the dialog
                                // content the user saw.
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, msg), null);
                            }
                            return false;
                        }
                    }).show(activity.getFragmentManager(), "XDCommonDialog");
        } catch (Exception e) {
            // Reached, for example, when the Activity cannot supply a fragment manager; the
            // failure still reaches the callback so the payment does not hang.
            String errorMessage = "showAntiAddictionPayLimitDialog error: " + e.getMessage();
            XDLogger.w(errorMessage);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMessage), null);
            }
        }
    }

    /**
     * 展示promotion兑换页面
     */
    private void showPromotionExchangeDialog(final Activity activity,
                                             final PurchaseDetails purchaseDetails) {
        try {
            // The dialog reads and writes the paymentCallback field, not a parameter, so it relies
            // on startPaymentProcess having stored the callback before calling it.
            PromotionExchangeDialog.newInstance(
                    Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    new AbstractAlertDialog.AlertClickCallback() {
                        // Closing the dialog reports nothing to the callback and leaves the field
                        // set.
                        @Override
                        public void onCloseClick() {
                        }

                        // The left button reports code 1, the same result the billing cancel path
                        // uses.
                        @Override
                        public void onLeftClick() {
                            // 取消，回调用户取消
                            paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(1, "用户取消"), null);
                        }

                        @Override
                        public void onRightClick() {
                            // Setting promotion on the shared order info marks the following
                            // upload as a bonus claim, since submitOrder reads the same object.
                            if (paymentCallback.originOrderInfo != null) {
                                // 标识该订单为领取bonus
                                paymentCallback.originOrderInfo.promotion = true;
                            }
                            // Submitted as a regular (non-supply) order, so the processing-token
                            // check in submitOrder applies to it.
                            TDSGlobalPaymentComponent.getInstance()
                                    .submitOrder(purchaseDetails, paymentCallback, false);
                        }
                    }
            ).show(activity.getFragmentManager(), PromotionExchangeDialog.TAG);
        } catch (Exception e) {
            // On failure only the toast is dismissed and the error logged; no result reaches the
            // callback.
            TDSToastManager.instance().dismiss();
            XDLogger.e(e.getMessage());
        }
    }

    /**
     * 启动google play
     */
    private void startGooglePay(Activity activity,
                                final String productId) {
        // Only the launch is handled here. A zero b() means the billing page opened, and the
        // actual purchase outcome later arrives through purchaseUpdatePublishSubject to
        // listenToPurchaseUpdate.
        getGoogleBillingPayImpl()
                .startPayWithProduct(activity, productId, "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<PayResult>() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        XDLogger.i("pay with product start");
                        // A nonzero launch code ends the flow: 2 maps to -2, 7 maps to 2 (the same
                        // code showPurchaseResult words as processing), and any other code maps to
                        // -1; the message is the same in all three cases.
                        if (payResult.billingResult.b() != 0) {
                            XDLogger.i("pay with product error");
                            int respCode;
                            // 2: SERVICE_UNAVAILABLE
                            if (payResult.billingResult.b() == 2) {
                                XDLogger.i("pay with product SERVICE_UNAVAILABLE");
                                respCode = -2;
                            } else if (payResult.billingResult.b() == 7) {
                                // 7: ITEM_ALREADY_OWNED
                                respCode = 2;
                            } else {
                                respCode = -1;
                            }
                            // Uses the field, so startPaymentProcess must have stored the callback
                            // before this runs.
                            paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(respCode, "启动购买失败:未知错误"), null);
                            paymentCallback = null;
                        } else {
                            // Launch succeeded; the flow remains open with the callback still set.
                            PaymentLogger.getInstance().callPaymentPage();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                        // Connection and unknown-host errors are reported as network failure -2,
                        // matching startPaymentProcess; everything else is -1.
                        if (error instanceof ConnectException
                                || error instanceof UnknownHostException) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2,
                                            "启动购买失败:" + error.getMessage()),
                                    null);
                        } else {
                            paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(-1,
                                            "启动购买失败:" + error.getMessage()),
                                    null);
                        }
                        paymentCallback = null;
                    }
                });
    }

    /**
     * 重新提交未处理成功订单的支付证书到服务器
     *
     * @param legacyOrder 待重新提交的订单
     */
    private void submitOrderInternal(final LegacyOrder legacyOrder) {
        // Background resubmission fed by the legacy-order subject. It never touches
        // paymentCallback or processingPurchaseMap, so it does not interfere with a payment the
        // user starts meanwhile.
        final PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        final XDGOrderInfo orderInfo = legacyOrder.orderInfo;
        XDLogger.i("-------begin submitOrderInternal---------");
        // A null orderId is sent as an empty string here, whereas submitOrder passes
        // orderInfo.orderId unchanged.
        uploadPayCertificate(
                orderInfo.gameOrderId,
                orderInfo.productId,
                purchaseDetails.purchaseToken,
                orderInfo.orderId == null ? "" : orderInfo.orderId,
                purchaseDetails.orderId,
                orderInfo.orderType,
                orderInfo.serverId,
                orderInfo.roleId,
                orderInfo.ext)
                .subscribeOn(Schedulers.newThread())
                .observeOn(
                        AndroidSchedulers.mainThread()).subscribe(
                new NetRespObserver(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onSuccess(SubmitOrderResult result) {
                        // A null result, a result with isSuccess false and a network failure are
                        // all treated alike: the failure is logged and the same order is pushed
                        // back for another attempt in 5 seconds.
                        if (null != result) {
                            if (result.isSuccess){
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(
                                        orderInfo.productId,
                                        orderInfo.orderId, purchaseDetails.orderId);
                                // 补单成功，走正常消耗流程
                                if (tdsPurchaseUpdatePublishSubject != null) {
                                    // Accepted resubmission: observers are told through the
                                    // caller's subject, and the purchase is then acknowledged or
                                    // consumed the same way a first-time success is.
                                    tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(
                                            currentPayActivityReference, legacyOrder.orderInfo));
                                }
                                // Acknowledgement happens only after the server has accepted the
                                // receipt, so a purchase whose upload keeps failing stays
                                // unconsumed and can still be found by a later billing query.
                                getGoogleBillingPayImpl()
                                        .acknowledgeOrConsumePurchase(
                                                new ConsumePurchaseParams(orderInfo.orderId,
                                                        purchaseDetails.orderId,
                                                        purchaseDetails.purchaseToken,
                                                        purchaseDetails.purchaseState,
                                                        purchaseDetails.productId,
                                                        purchaseDetails.isAcknowledged));
                            }else {
                                // The server answered but did not accept the receipt.
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(
                                        orderInfo.productId, orderInfo.orderId,
                                        purchaseDetails.orderId,
                                        "-1", "submitOrderResult isSuccess false");
                                dealLegacyOrderPublishSubject
                                        .onNext(new DealLegacyOrderAction(
                                                new LegacyOrder(
                                                        orderInfo, purchaseDetails)));
                            }
                        } else {
                            // Logs the empty response and schedules another attempt.
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                    orderInfo.orderId, purchaseDetails.orderId,
                                    "-1", "submitOrderResult is null");
                            dealLegacyOrderPublishSubject
                                    .onNext(new DealLegacyOrderAction(
                                            new LegacyOrder(
                                                    orderInfo, purchaseDetails)));
                        }
                    }

                    @Override
                    public void onFailure(int responseCode,
                                          @NonNull XDGError error) {
                        // The error code and detail go to the payment logger before the order is
                        // queued again.
                        String errorCode = String.valueOf(error.getCode());
                        String errorMessage = error.getDetailDebugMsg();
                        PaymentLogger.getInstance()
                                .uploadPurchaseTokenFailed(orderInfo.productId,
                                        orderInfo.orderId, purchaseDetails.orderId,
                                        errorCode, errorMessage);
                        // 异常情况下，延迟后重新提交
                        dealLegacyOrderPublishSubject
                                .onNext(new DealLegacyOrderAction(
                                        new LegacyOrder(
                                                orderInfo, purchaseDetails)));
                    }
                }));
    }

    public void checkIncompleteTransaction4Upload() {
        // Passes straight through to IncompleteTransactionManager; this class adds no checks of
        // its own.
        IncompleteTransactionManager.getInstance().checkIncompleteTransaction4Upload();
    }


    public Single<PurchaseDetails> checkPromotion(final String productId) {
        // Finds an unclaimed promotion for productId. It scans one-time purchases and stops at the
        // first purchase whose g() element 0 equals productId, whose h() is 1 and whose c() is
        // empty. That purchase is returned unless its j() token is already in promotionTokenSet.
        // Otherwise, or when nothing matches, PurchaseDetails.empty() is returned.
        return getGoogleBillingPayImpl().queryPurchases("inapp")
                .map(new Function<PurchasesResultWrapper, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails apply(PurchasesResultWrapper purchasesResultWrapper)
                            throws Exception {
                        // A null wrapper and an empty purchase list both fall through to the empty
                        // result.
                        if (purchasesResultWrapper != null) {
                            List<Purchase> purchases = purchasesResultWrapper.getPurchasesList();
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase tmpPurchase = purchases.get(i);
                                XDLogger.i(
                                    "checkPromotion productId:" + productId + ",state:"
                                        + tmpPurchase
                                        .h()
                                        + ",orderId:" + tmpPurchase.c());
                                // 已购买且没有订单号的为promotion订单
                                if (tmpPurchase.g().get(0).equals(productId)
                                    && tmpPurchase
                                    .h() == 1
                                    && TextUtils.isEmpty(tmpPurchase.c())) {
                                    // 如果不包含在记录列表，就认为是可用的promotion订单
                                    if (!promotionTokenSet.contains(tmpPurchase.j())) {
                                        // The token is not recorded here; submitOrder adds it to
                                        // promotionTokenSet, and it is removed again if the upload
                                        // fails, so a failed claim can be offered again.
                                        return new PurchaseDetails.Builder(tmpPurchase).build();
                                    }
                                    //如果在路上，啥都不处理
                                    return PurchaseDetails.empty();
                                }
                            }
                        }
                        // startPaymentProcess treats a result whose originPurchase is null as
                        // meaning no promotion and continues to Google Play billing.
                        return PurchaseDetails.empty();
                    }
                });
    }


    public void consumeGooglePurchaseInBackground(final String incompleteOrderId, Purchase purchase) {
        try {
            // The incompleteOrderId becomes the first ConsumePurchaseParams argument, in the
            // position where submitOrder passes the server-side order id; the remaining fields
            // come from the Purchase's c(), j(), h(), g() element 0 and n() values.
            getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(
                new ConsumePurchaseParams(incompleteOrderId, purchase.c(),
                    purchase.j(), purchase.h(), (String) purchase.g().get(0),
                    purchase.n()));
        } catch (Exception e) {
            // Exceptions, including those from a null purchase or an empty g() list, are logged
            // and swallowed, so the caller gets no failure signal.
            XDLogger.w("IncompleteTransactionManager consumeGooglePurchaseInBackground error: " + e.getMessage());
        }
    }

    /**
     * 创建内嵌支付订单
     */
    public Observable<CheckPayResult> createInlinePayOrder(String roleId, String serverId,
                                                           int payChannelType, String currency,
                                                           int orderType, String gameOrderId,
                                                           int quantity, String productId,
                                                           String ext, String userId,
                                                           String purchaseOrderId,
                                                           String localSessionId,
                                                           String price, String priceMicros) {
        // Pure pass-through: unlike createInternalOrder it logs no order-creation events and does
        // not intercept errors.
        return getPaymentService().createInlinePayOrder(roleId, serverId, payChannelType, currency,
            orderType, gameOrderId,
            quantity, productId, ext, userId, purchaseOrderId, localSessionId, price, priceMicros);
    }

    /**
     * 创建内部支付订单
     */
    public Observable<CheckPayResult> createInternalOrder(final String roleId,
                                                          final String serverId,
                                                          final int payChannelType,
                                                          final String currency,
                                                          final int orderType,
                                                          final String gameOrderId,
                                                          final int quantity,
                                                          final String productId,
                                                          final String ext,
                                                          final String userId,
                                                          final String purchaseOrderId,
                                                          final String localSessionId,
                                                          final String price,
                                                          final String priceMicros) {
        // The creation attempt is logged before the request is even built, so every call produces
        // a start event.
        PaymentLogger.getInstance().createOrder();
        // The error handler records a failure and re-emits the same throwable, so subscribers
        // still receive the original error. An XDGError contributes its numeric code; any other
        // throwable is logged with code "-1".
        return getPaymentService().createInternalOrder(roleId, serverId, payChannelType, currency,
            orderType, gameOrderId,
            quantity, productId, ext, userId, purchaseOrderId, localSessionId, price, priceMicros)
            .onErrorResumeNext(
                new Function<Throwable, ObservableSource<? extends CheckPayResult>>() {
                    @Override
                    public ObservableSource<? extends CheckPayResult> apply(
                        Throwable throwable)
                        throws Exception {
                        XDLogger.e("createInternalOrder error: " + throwable.getMessage());
                        if (throwable instanceof XDGError) {
                            PaymentLogger.getInstance().orderCreateFailed(
                                Integer.toString(((XDGError) throwable).getCode()),
                                ((XDGError) throwable).getDetailDebugMsg());
                        } else {
                            PaymentLogger.getInstance().orderCreateFailed("-1",
                                throwable.getMessage());
                        }
                        // Rethrowing keeps the error path intact for NetRespObserver and the
                        // startPaymentProcess chain.
                        return Observable.error(throwable);
                    }
                });
    }



    /**
     * 获取退款信息列表
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        // Returns the server refund list with a display price on each entry: a store-formatted
        // price where Google returns one for the product, otherwise the server currency joined to
        // the refund amount.
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        // The server call runs first; the store price lookup depends on its product ids, hence the
        // nested flatMap.
        return getPaymentService().fetchRefundList().flatMap(
            new Function<RefundDetailsWrapper, ObservableSource<? extends RefundDetailsWrapper>>() {
                @Override
                public ObservableSource<? extends RefundDetailsWrapper> apply(
                    RefundDetailsWrapper refundDetailsWrapper)
                    throws Exception {
                    // The same list instance is mutated later by the map step, which writes price
                    // onto each entry.
                    final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                    // 提取属于google的channel的产品id信息，都查一下
                    final List<String> queryIds = new ArrayList<>();
                    // Only entries with platform 2 are sent to the store query; others can still
                    // pick up a price if their productId happens to be among the queried ones.
                    for (int i = 0; i < refundDetailsList.size(); i++) {
                        if (refundDetailsList.get(i).platform == 2) {
                            queryIds.add(refundDetailsList.get(i).productId);
                        }
                    }
                    // The store query failing, for example when billing is unavailable, does not
                    // fail the refund list: the fallback below substitutes an empty price map.
                    return getGoogleBillingPayImpl().queryWithProducts(queryIds)
                        .flatMapObservable(new Function<GoogleProductWrapper,
                            ObservableSource<? extends RefundDetailsWrapper>>() {
                            @Override
                            public ObservableSource<? extends RefundDetailsWrapper> apply(
                                GoogleProductWrapper googleProductWrapper)
                                throws Exception {
                                // 商品id -> 格式化后的价格
                                Map<String, String> skuPriceMap = new HashMap<>();

                                // The wrapper may come in either of two forms, handled separately;
                                // both fill one map whose keys the map step compares against each
                                // refund's productId.
                                if (googleProductWrapper instanceof GoogleProductWrapper.ProductDetailsWrapper) {
                                    List<z_2> skuDetailsList = ((GoogleProductWrapper.ProductDetailsWrapper) googleProductWrapper).getList();
                                    for (z_2 skuDetails : skuDetailsList) {
                                        String formattedPrice;
                                        // When c() returns null, "0" is stored, so the map step
                                        // shows "0" rather than the fallback text.
                                        z_2.b_2 offerList =  skuDetails.c();
                                        if (offerList != null) {
                                            formattedPrice = offerList.a();
                                        } else {
                                            formattedPrice = "0";
                                        }
                                        // Keys come from d(); a duplicate key keeps the last value
                                        // put.
                                        skuPriceMap.put(skuDetails.d(), formattedPrice);
                                    }
                                } else if (googleProductWrapper instanceof GoogleProductWrapper.SkuDetailsWrapper) {
                                    // For this wrapper form the key is n() and the value is k().
                                    List<SkuDetails> skuDetailsList = ((GoogleProductWrapper.SkuDetailsWrapper) googleProductWrapper).getList();
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        skuPriceMap.put(skuDetails.n(),
                                                skuDetails.k());
                                    }
                                }

                                // 封装好返回
                                return Observable.just(new RefundDetailsWrapper(refundDetailsList, skuPriceMap));
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends RefundDetailsWrapper>>() {
                            @Override
                            public ObservableSource<? extends RefundDetailsWrapper> apply(Throwable throwable) throws Exception {
                                // On any store error, an empty map makes every entry take the
                                // currency-plus-amount fallback.
                                return Observable.just(new RefundDetailsWrapper(refundDetailsList,new HashMap<>()));
                            }
                        });
                }
            }).map(new Function<RefundDetailsWrapper, RefundDetailsWrapper>() {
            @Override
            public RefundDetailsWrapper apply(RefundDetailsWrapper wrapper)
                throws Exception {
                List<RefundDetails> refundDetailsList = wrapper.refundDetailsList;
                final Map<String, String> skuPriceMap = wrapper.skuPriceMap;
                for (int i = 0; i < refundDetailsList.size(); i++) {
                    RefundDetails details = refundDetailsList.get(i);
                    // The fallback joins currency, a literal "$" and refundAmount: currency "USD"
                    // with amount 9.99 yields "USD$9.99".
                    if (skuPriceMap.containsKey(details.productId)) {
                        details.price = skuPriceMap.get(details.productId);
                    } else {
                        details.price =
                            details.currency + "$" + details.refundAmount;
                    }
                }
                // A new wrapper is returned, but its list is the same instance whose entries were
                // just updated.
                return new RefundDetailsWrapper(refundDetailsList,skuPriceMap);
            }
        });
    }

    /**
     * 补货逻辑，和正常传入订单方法一致，区别在于，purchases是从google play查询出来的数据
     */
    public void lostOrderSupply(final XDGPaymentCallback<Object> paymentCallback) {
        // The callback parameter must be non-null, since even the not-initialized path calls it;
        // orderInfo is read from it as well.
        if (!initialized) {
            XDLogger.i("------paycomponent not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"),
                null);
            this.paymentCallback = null;
            return;
        }

        // START here is paired with an END on every path below, so observers can show and hide
        // progress.
        if (tdsPurchaseUpdatePublishSubject != null){
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                    currentPayActivityReference, Constants.PurchasePrepareStage.START));
        }
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        // Recovers an already-owned purchase. Unlike checkPromotion, it ignores c() and
        // promotionTokenSet and keeps the last purchase whose g() element 0 equals the order's
        // productId and whose h() is 1.
        getGoogleBillingPayImpl()
                .queryPurchases("inapp")
                .map(new Function<PurchasesResultWrapper, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails apply(PurchasesResultWrapper purchasesResultWrapper)
                            throws Exception {
                        // Stays null when there are no purchases or none match, which makes the
                        // lookup fail.
                        PurchaseDetails details = null;
                        if (purchasesResultWrapper != null) {
                            List<Purchase> purchases = purchasesResultWrapper.getPurchasesList();
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase tmpPurchase = purchases.get(i);
                                if (tmpPurchase != null) {
                                    XDLogger.i(
                                            "checkPromotion productId:" + orderInfo.productId
                                                    + ",state:" + tmpPurchase.h() + ",orderId:"
                                                    + tmpPurchase.c()
                                                    + ", purchaseToken:" + tmpPurchase.j());
                                    if (tmpPurchase.g().get(0).equals(orderInfo.productId)
                                            && tmpPurchase.h() == 1) {
                                        // 取最后一个匹配的已购买订单
                                        details = new PurchaseDetails.Builder(tmpPurchase).build();
                                    }
                                }
                            }
                        }
                        // END is emitted before throwing here, and onError emits it again; the
                        // error carries NO_PURCHASE so onError can tell this case apart.
                        if (details == null) {
                            if (tdsPurchaseUpdatePublishSubject != null){
                                tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                        currentPayActivityReference, Constants.PurchasePrepareStage.END));
                            }
                            throw new XDGError(1028, NO_PURCHASE);
                        }
                        return details;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PurchaseDetails>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(PurchaseDetails purchaseDetails) {
                        // Progress ends before the upload begins; submitOrder then publishes its
                        // own PROCESSING state.
                        if (tdsPurchaseUpdatePublishSubject != null){
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    currentPayActivityReference, Constants.PurchasePrepareStage.END));
                        }
                        // Passing true lets submitOrder skip its duplicate-token check, so a token
                        // already recorded as processing can still be uploaded again.
                        submitOrder(purchaseDetails, paymentCallback, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Finding no purchase is reported as code 2; any other error, such as a
                        // failed billing query, is -1 with its message.
                        if (e instanceof XDGError && NO_PURCHASE.equals(e.getMessage()) ){
                            paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(2, "票据已经使用"),
                                    null);
                        }else {
                            paymentCallback.onPaymentCallbackReal(
                                    new XDGPaymentResult(-1,
                                            "提交订单失败: " + e.getMessage()),
                                    null);
                        }
                        // Clears the shared field even though this method was handed its callback
                        // as a parameter.
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                        if (tdsPurchaseUpdatePublishSubject != null){
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    currentPayActivityReference, Constants.PurchasePrepareStage.END));
                        }
                    }
                });
    }

    /**
     * 查询服务器端商品列表信息
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productIds,
                                                                    String gameCode) {
        // Joins the ids with commas and no spaces: ["a","b","c"] becomes "a,b,c", ["a"] becomes
        // "a", and a null or empty list sends "".
        String productListStr = "";
        if (null != productIds && productIds.size() > 0) {
            StringBuffer productListBuffer = new StringBuffer();
            for (int i = 0; i < productIds.size(); i++) {
                productListBuffer.append(productIds.get(i));
                if (i != productIds.size() - 1) {
                    productListBuffer.append(",");
                }
            }
            productListStr = productListBuffer.toString();
        }
        // The gameCode is passed through unchanged.
        return getPaymentService().queryGameProductSkuInfo(productListStr, gameCode);
    }

    /**
     * 查询网页内嵌支付订单状态
     * @param orderId
     * @return
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderId) {
        // Pass-through with no initialization check.
        return getPaymentService().queryOrderStatus(orderId);
    }


    /**
     * 查询google商品详情
     */
    public Single<List<GoogleProductDetails>> queryWithProducts(List<String> productIds) {
        // Converts the store response into GoogleProductDetails whatever the wrapper form; both
        // forms are mapped element by element, keeping their order.
        if (!initialized) {
            return Single.error(new RuntimeException("支付模块未初始化"));
        }
        return getGoogleBillingPayImpl()
            .queryWithProducts(productIds)
            .filter(new Predicate<GoogleProductWrapper>() {
                @Override
                public boolean test(GoogleProductWrapper googleProductWrapper)
                    throws Exception {
                    // Filtering turns the Single into a Maybe, and flatMapSingle turns it back
                    // into the Single this method returns.
                    return googleProductWrapper != null;
                }
            })
            .flatMapSingle(new Function<GoogleProductWrapper, SingleSource<List<GoogleProductDetails>>>() {

                @Override
                public SingleSource<List<GoogleProductDetails>> apply(GoogleProductWrapper googleProductWrapper) throws Exception {
                    // Each known form goes through the builder overload for its element type.
                    if (googleProductWrapper instanceof GoogleProductWrapper.ProductDetailsWrapper) {
                        List<z_2> skuDetailsList = ((GoogleProductWrapper.ProductDetailsWrapper) googleProductWrapper).getList();
                        return Observable.fromIterable(skuDetailsList)
                                .map(new Function<z_2, GoogleProductDetails>() {
                                    @Override
                                    public GoogleProductDetails apply(z_2 skuDetails) throws Exception {
                                        return GoogleProductDetails.newBuilder(skuDetails)
                                                .build();
                                    }
                                }).toList();
                    } else if (googleProductWrapper instanceof GoogleProductWrapper.SkuDetailsWrapper) {
                        List<SkuDetails> skuDetailsList = ((GoogleProductWrapper.SkuDetailsWrapper) googleProductWrapper).getList();
                        return Observable.fromIterable(skuDetailsList)
                                .map(new Function<SkuDetails, GoogleProductDetails>() {
                                    @Override
                                    public GoogleProductDetails apply(SkuDetails skuDetails) throws Exception {
                                        return GoogleProductDetails.newBuilder(skuDetails)
                                                .build();
                                    }
                                }).toList();
                    } else {
                        // Any other wrapper type fails the Single with XDGError -1 naming the
                        // unexpected object.
                        return Single.error(new XDGError(-1, "queryWithProducts error, return unknown type: " + googleProductWrapper.toString()));
                    }
                }
            });
    }


    public void showPurchaseResult(Activity activity, XDGPaymentResult paymentResult, Object arg0) {
        // Any loading toast is dismissed first, so it is cleared even when the Activity is gone
        // and nothing else is shown.
        TDSToastManager.instance().dismiss();
        // For a dead Activity, nothing is shown and the failure is not logged either.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Code 0 shows the success toast; a purchase event is tracked only when arg0 is the
        // parameters bean that submitOrder passes on success.
        if (paymentResult.code == 0) {
            TDSToastManager.instance()
                    .showShortMessage(activity,
                            Res.getStringValue(activity, "tds_pay_success"));
            if (arg0 instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean trackingData = (XDGPurchaseEventParametersBean) arg0;
                // Revenue is turned into text by string concatenation, so a price of 4.99 becomes
                // "4.99".
                XDGTrackerManager.getInstance().trackPurchaseEvent(trackingData.getOrderID(),
                        trackingData.getProductID(),
                        trackingData.getRevenue() + "", trackingData.getCurrency(),
                        trackingData.getQuantity());

            }
        } else {
            // Code mapping: 1 cancel, -1 failure, -2 network failure, 2 processing, -3 retry-safe
            // network error, -4 fatal error. Any other code keeps the raw debugMessage as the
            // toast text.
            Throwable throwable = new Throwable(paymentResult.debugMessage);
            int code = paymentResult.code;
            String message = throwable.getMessage();
            if (code == 1) {
                message = Res.getStringValue(activity, "tds_pay_cancel");
            } else if (code == -1) {
                message = Res.getStringValue(activity, "tds_pay_fail");
            } else if (code == -2) {
                message = Res.getStringValue(activity, "tds_pay_net_fail");
            } else if (code == 2) {
                message = Res.getStringValue(activity, "tds_purchase_processing");
            } else if (code == -3) {
                message = Res.getStringValue(activity, "tds_network_error_safe_retry");
            } else if (code == -4) {
                message = Res.getStringValue(activity, "tds_payment_fatal_error");
            }
            TDSToastManager.instance()
                    .showShortMessage(activity, message);
            // The log always uses the raw debugMessage, even when the toast shows a localized
            // string.
            PaymentLogger.getInstance().paymentFailed(Integer.toString(code),
                    throwable.getMessage());
        }
    }

    public void startCNNativePayProcess(final Activity activity, final AbsPayTask payTask, PayDetailsParams paymentParams,
                                  final ProductSkuInfo productDetailInfo,
                                  final XDGPaymentCallback<Object> paymentCallback) {
        // Clearing the old reference before replacing it keeps only the Activity of the newest
        // payment.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        // Results of this flow go directly to the paymentCallback parameter; the shared
        // paymentCallback field is neither set nor cleared here.
        this.currentPayActivityReference = new WeakReference<Activity>(activity);
        // Fixed arguments for this path: currency "CNY", order type 0, quantity 0 and an empty
        // purchase order id. The micros value is salePrice times 1,000,000 via BigDecimal, so "6"
        // gives "6000000" and "6.5" gives "6500000.0". A non-numeric salePrice throws before the
        // request starts.
        createInternalOrder(
                paymentParams.getRoleId(),
                paymentParams.getServerId(),
                payTask.getPayChannelType(),
                "CNY",
                0,
                paymentParams.getGameOrderId(),
                0,
                paymentParams.getProductId(),
                paymentParams.getExt(),
                GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                "",
                PaymentLogger.getInstance().getEvent_session_id(),
                productDetailInfo.salePrice,
                new BigDecimal(productDetailInfo.salePrice).multiply(BigDecimal.valueOf(1000000)).toString()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver(
                        new OnNetReqResultListener<CheckPayResult>() {
                            @Override
                            public void onSuccess(CheckPayResult checkPayResult) {
                                // A response without payUrl counts as a failed order creation,
                                // because the pay task cannot start without it.
                                if (null != checkPayResult && !TextUtils.isEmpty(checkPayResult.payUrl)) {
                                    // 设置提交订单号
                                    if (paymentCallback != null) {
                                        if (paymentCallback.originOrderInfo != null) {
                                            // The server trade number replaces the order id on the
                                            // caller's order info.
                                            paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                                        }
                                    }
                                    PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                                    //订单创建成功
                                    PaymentLogger.getInstance().orderCreateSuccess();
                                    // Only a paymentEnvCode of 1 counts as production; for a
                                    // channel type of 4 that flag is passed to AlipayApiHelper
                                    // before the pay page opens.
                                    boolean isProdEnv = checkPayResult.paymentEnvCode == 1;
                                    if (payTask.getPayChannelType() == 4) {
                                        //设置支付环境
                                        AlipayApiHelper.setEnv(isProdEnv);
                                    }
                                    //开始调用支付
                                    PaymentLogger.getInstance().callPaymentPage();
                                    // The chosen channel name is cached before payment starts,
                                    // whether or not the payment later succeeds.
                                    LocalCacheManager.saveUserSelectedPayType(payTask.getPayChannelName());
                                    // From here the pay task owns the flow and reports to the
                                    // callback itself; this method reports nothing more on
                                    // success.
                                    payTask.goRealPay(currentPayActivityReference.get(), checkPayResult.payUrl, paymentCallback);
                                } else {
                                    PaymentLogger.getInstance()
                                            .orderCreateFailed("-1",
                                                    "error create internal order, checkPayResult is null");
                                    XDLogger.e("create order error, result is null");
                                    if (paymentCallback != null) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "create order error, result is null"), null);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(int responseCode, @NonNull XDGError e) {
                                // Codes 42902 and 40023 show a dialog that reports -1 only when
                                // confirmed; every other failure reports -1 immediately.
                                String errMessage = e.getMessage();
                                if (42902 == e.getCode() || 40023 == e.getCode()) {
                                    //防沉迷充值限制冲突
                                    String dialogTitle = "";
                                    // Title and content stay empty strings when errorDataMap is
                                    // null or empty; content falls back to the error message only
                                    // when the map exists but has no usable content.
                                    String dialogContent = "";
                                    try {
                                        // The casts to String can throw on other value types; the
                                        // catch keeps whatever was read so far and the dialog is
                                        // still shown.
                                        Map<String, Object> errorDataMap = e.getErrorDataMap();
                                        if (errorDataMap != null && !errorDataMap.isEmpty()) {
                                            dialogTitle = (String) errorDataMap.get("title");
                                            dialogContent = (String) errorDataMap.get("content");
                                            if (TextUtils.isEmpty(dialogContent)) {
                                                dialogContent = e.getMessage();
                                            }
                                        }
                                    } catch (Exception error) {
                                        XDLogger.w("startCNNativePayProcess parse errorDataMap error: " + error.getMessage());
                                    }
                                    showAntiAddictionPayLimitDialog(activity, dialogTitle, dialogContent, errMessage, paymentCallback);
                                } else {
                                    // 回调
                                    if (paymentCallback != null) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errMessage), null);
                                    }
                                    XDLogger.e(errMessage);
                                }
                            }
                        }
                ));
    }

    public void startPaymentProcess(final Activity activity, final String productId,
                                    final XDGPaymentCallback<Object> paymentCallback) {
        // 保证只在sdk正常初始化之后才走支付流程
        if (!initialized) {
            // Fails fast before anything is stored, so the shared callback and Activity from an
            // earlier flow are left untouched.
            PaymentLogger.getInstance().paymentFailed("-1", "payment module not initialized yet");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"),
                null);
            return;
        }
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        this.currentPayActivityReference = new WeakReference<Activity>(activity);
        // Stored so that startGooglePay, the promotion dialog and listenToPurchaseUpdate, which
        // all read the field, can report this flow's result.
        this.paymentCallback = paymentCallback;
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        // The marker is built now but registered only when billing actually starts, so promotion
        // claims and earlier failures leave no incomplete transaction behind.
        final IncompleteTransactionBean incompleteTransactionBean =
            new IncompleteTransactionBean(orderInfo);
        // Flow order: store product lookup, server order creation, promotion check, then either
        // the promotion dialog or Google Play billing.
        getGoogleBillingPayImpl().queryWithProduct(productId)
            .flatMapObservable(new Function<GoogleProductDetails,
                ObservableSource<CheckPayResult>>() {
                @Override
                public ObservableSource<CheckPayResult> apply(
                    GoogleProductDetails googleProductDetails)
                    throws Exception {
                    // Defaults are used when the store returns no offer details, so the order is
                    // still created with "USD", "0" and "0".
                    String priceCurrencyCode = "USD";
                    String formattedPrice = "0";
                    String priceAmountMicros = "0";
                    if (null != googleProductDetails) {
                        GoogleProductDetails.GoogleOneTimePurchaseOfferDetails offer = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                        if (null != offer) {
                            priceCurrencyCode = offer.getPriceCurrencyCode();
                            formattedPrice = offer.getFormattedPrice();
                            priceAmountMicros =
                                String.valueOf(offer.getPriceAmountMicros());
                        }
                    }
                    // Channel type is fixed at 2 and quantity at 0; the order info's existing
                    // orderId is sent as the purchase order id before being replaced by the trade
                    // number below.
                    return createInternalOrder(
                        orderInfo.roleId,
                        orderInfo.serverId,
                        2,
                        priceCurrencyCode,
                        orderInfo.orderType,
                        orderInfo.gameOrderId,
                        0,
                        orderInfo.productId,
                        orderInfo.ext,
                        GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                        orderInfo.orderId,
                        PaymentLogger.getInstance().getEvent_session_id(),
                        formattedPrice,
                        priceAmountMicros);
                }
            })
            .flatMapSingle(new Function<CheckPayResult, SingleSource<PurchaseDetails>>() {
                @Override
                public SingleSource<PurchaseDetails> apply(CheckPayResult checkPayResult)
                    throws Exception {
                    // Saving the trade number on both the marker and the order info matters
                    // because submitOrder later uploads orderInfo.orderId with the receipt.
                    if (null != checkPayResult) {
                        // 保存下单成功后的订单号
                        incompleteTransactionBean.setXdTradeNo(checkPayResult.tradeNo);
                        // 设置提交订单号
                        if (paymentCallback.originOrderInfo != null) {
                            paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                        }
                        PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                        //订单创建成功
                        PaymentLogger.getInstance().orderCreateSuccess();
                        // Only after the server order exists is the promotion check run, so a
                        // claimed promotion is tied to this order.
                        return checkPromotion(productId);
                    } else {
                        PaymentLogger.getInstance()
                            .orderCreateFailed("-1",
                                "error create internal order, checkPayResult is null");
                    }
                    return null;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableObserver<PurchaseDetails>() {
                @Override
                protected void onStart() {
                    XDLogger.i("startPaymentProcess ---> onStart");
                    super.onStart();
                    // START is published as soon as the chain is subscribed; END is published here
                    // only on error, while the success paths end progress elsewhere.
                    if (tdsPurchaseUpdatePublishSubject != null){
                        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                new WeakReference<>(activity), Constants.PurchasePrepareStage.START));
                    }

                }

                @Override
                public void onNext(PurchaseDetails purchaseDetails) {
                    XDLogger.i("startPaymentProcess ---> onNext " + purchaseDetails);
                    // A promotion needs the user's choice in the dialog; otherwise the incomplete
                    // marker is registered and attached to the callback so the cancel and failure
                    // paths can remove it.
                    if (purchaseDetails != null && purchaseDetails.originPurchase != null) {
                        // 可领取promotion，弹出领取兑换页面
                        showPromotionExchangeDialog(activity, purchaseDetails);
                    } else {
                        // 保存一个未完成支付订单的标记
                        IncompleteTransactionManager.getInstance()
                            .addTransaction(incompleteTransactionBean);
                        // listenToPurchaseUpdate reads this bean back from the callback when
                        // billing is cancelled or fails.
                        paymentCallback.currentIncompleteTransactionBean = incompleteTransactionBean;
                        // 启动google支付流程
                        startGooglePay(activity, productId);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    XDLogger.e("startPaymentProcess ---> onError: " + e);
                    // Network-level errors map to -2 and all others to -1, the same mapping
                    // startGooglePay uses.
                    if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2,
                            "启动购买失败:" + e.getMessage()), null);
                    } else {
                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                            "启动购买失败:" + e.getMessage()), null);
                    }
                    // Clearing the field makes later billing updates for this flow be treated as
                    // unexpected.
                    TDSGlobalPaymentComponent.this.paymentCallback = null;
                    if (tdsPurchaseUpdatePublishSubject != null){
                        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                new WeakReference<>(activity), Constants.PurchasePrepareStage.END));
                    }
                }

                @Override
                public void onComplete() {
                    // Completion carries no result; the outcome is delivered through onNext's
                    // branches.
                    XDLogger.i("startPaymentProcess ---> onComplete");
                }
            });
    }

    /**
     * 接收购买通知，提交支付凭证至服务器，成功后对商品进行消耗
     */
    public void submitOrder(final PurchaseDetails purchaseDetails, final XDGPaymentCallback<Object> paymentCallback, final boolean isSupplyOrder) {
        XDLogger.i("------start submitOrder------ isSupplyOrder:" + isSupplyOrder);
        // Uploads a purchase receipt and, once the server accepts it, acknowledges or consumes the
        // purchase. The callback parameter must be non-null and carry originOrderInfo; all
        // outcomes are reported to it and the shared field is cleared at the end.
        if (!initialized) {
            XDLogger.i("------pay component not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        XDLogger.i("------pay component inited------");
        // orderInfo.orderId is normally the trade number set by startPaymentProcess; for promotion
        // claims the promotion flag set by the dialog travels with the same object.
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        XDLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");

        // An empty orderId marks a promotion claim; recording its token keeps checkPromotion from
        // offering the same purchase again while it is being submitted.
        if (TextUtils.isEmpty(purchaseDetails.orderId)) {
            // 没有订单号的为promotion订单，记录下purchaseToken
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }

        // 非补货订单，避免玩家连续点击引起重复提交
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            // Non-supply submissions of a token already seen are rejected with -3. Tokens are
            // added to processingPurchaseMap but never removed in this class, so a second
            // non-supply submission of the same token is always rejected, for example when the
            // player taps again during the upload.
            if (tdsPurchaseUpdatePublishSubject != null){
                tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                        currentPayActivityReference, Constants.PurchasePrepareStage.END));
            }
            paymentCallback.onPaymentCallbackReal(
                    new XDGPaymentResult(-3, "订单处理中"),
                    null);
            return;
        }

        // Recorded before the network call starts, so a second attempt arriving during the upload
        // is caught by the check above.
        processingPurchaseMap.put(purchaseDetails.purchaseToken, "");

        // PROCESSING tells the caller's subscriber that this purchase's receipt is being sent.
        if (tdsPurchaseUpdatePublishSubject != null){
            tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(
                    currentPayActivityReference, purchaseDetails, Constants.OrderStatus.PROCESSING));
        }
        XDLogger.i("------start submitOrder internal ------");
        // Overwrites any previous flow's callback with this one, so listenToPurchaseUpdate and the
        // result handlers below refer to the same flow.
        this.paymentCallback = paymentCallback;

        // The product lookup only supplies price data for tracking; a missing offer does not block
        // the receipt upload.
        getGoogleBillingPayImpl()
            .queryWithProduct(purchaseDetails.productId)
            .flatMapObservable(new Function<GoogleProductDetails, ObservableSource<SubmitOrderResult>>() {
                @Override
                public ObservableSource<SubmitOrderResult> apply(final GoogleProductDetails googleProductDetails)
                    throws Exception {
                    // 获取商品价格，并格式化
                    if (null != googleProductDetails) {
                        GoogleProductDetails.GoogleOneTimePurchaseOfferDetails details = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                        if (details != null) {
                            // Micros are divided by 1,000,000 and rounded half-up to two decimals:
                            // 4990000 gives 4.99, and 1234567 gives 1.23.
                            skuDetailsPrice =
                                    new BigDecimal(details.getPriceAmountMicros()).divide(BigDecimal.valueOf(1000000),  2, RoundingMode.HALF_UP).doubleValue();
                            // Price and currency are written to shared fields, so overlapping
                            // submissions would see each other's values.
                            skuDetailsCurrency =
                                    details.getPriceCurrencyCode();
                        }
                    }
                    // Unlike submitOrderInternal, the order id is passed as is, so a null orderId
                    // reaches the service unchanged.
                    return uploadPayCertificate(
                        orderInfo.gameOrderId,
                        orderInfo.productId,
                        purchaseDetails.purchaseToken,
                        orderInfo.orderId,
                        purchaseDetails.orderId,
                        orderInfo.orderType,
                        orderInfo.serverId,
                        orderInfo.roleId,
                        orderInfo.ext);
                }
            })
            .subscribeOn(
                Schedulers.newThread())
            .observeOn(
                AndroidSchedulers.mainThread())
            .subscribe(new NetRespObserver(
                new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onSuccess(SubmitOrderResult result) {
                        // Three outcomes: an accepted upload reports 0, while a rejected, empty or
                        // failed upload reports -3 and queues the order for the delayed retry.
                        if (null != result) {
                            if (result.isSuccess){
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess
                                        (orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                // Quantity comes from originPurchase.k() when a Purchase is
                                // attached; otherwise it defaults to "1".
                                Purchase originPurchase = purchaseDetails.originPurchase;
                                String purchaseQuantity;
                                if (originPurchase != null) {
                                    purchaseQuantity = String.valueOf(originPurchase.k());
                                } else {
                                    purchaseQuantity = "1";
                                }
                                // The success result reaches the caller before acknowledgement or
                                // consumption runs; that final step reports nothing back.
                                paymentCallback
                                        .onPaymentCallbackReal(new XDGPaymentResult(0, "上传凭证成功"),
                                                new XDGPurchaseEventParametersBean(orderInfo.gameOrderId,
                                                        orderInfo.productId, skuDetailsPrice, skuDetailsCurrency,
                                                        purchaseQuantity));
                                getGoogleBillingPayImpl()
                                        .acknowledgeOrConsumePurchase(
                                                new ConsumePurchaseParams(orderInfo.orderId, purchaseDetails.orderId, purchaseDetails.purchaseToken,
                                                        purchaseDetails.purchaseState, purchaseDetails.productId, purchaseDetails.isAcknowledged));
                            }else {
                                // A rejection keeps the promotion token recorded and falls through
                                // to clear the callback below.
                                PaymentLogger.getInstance()
                                        .uploadPurchaseTokenFailed(orderInfo.productId,
                                                orderInfo.orderId, purchaseDetails.orderId, "-1",
                                                "submitOrderResult's isSuccess value is false");
                                paymentCallback
                                        .onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                // Retried in the background after the caller already has -3; a
                                // later success there does not notify this callback.
                                dealLegacyOrderPublishSubject
                                        .onNext(new DealLegacyOrderAction(
                                                new LegacyOrder(
                                                        orderInfo, purchaseDetails)));
                            }
                        } else {
                            // A null response also removes the promotion token, so checkPromotion
                            // can offer the purchase again.
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId,
                                    orderInfo.orderId, purchaseDetails.orderId, "-1",
                                    "submitOrderResult is null");
                            paymentCallback
                                    .onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                            dealLegacyOrderPublishSubject
                                    .onNext(new DealLegacyOrderAction(
                                            new LegacyOrder(
                                                    orderInfo, purchaseDetails)));
                            // This branch clears the field and returns early, so the shared clear
                            // below is not reached twice.
                            TDSGlobalPaymentComponent.this.paymentCallback = null;
                            promotionTokenSet.remove(purchaseDetails.purchaseToken);
                            return;
                        }

                        // Reached after both the accepted and the rejected case, ending the flow
                        // for listenToPurchaseUpdate.
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                    }

                    @Override
                    public void onFailure(int responseCode,
                                          @NonNull XDGError error) {
                        // Uses getMessage here, whereas submitOrderInternal logs getDetailDebugMsg
                        // for the same kind of failure.
                        String errorCode = String.valueOf(error.getCode());
                        String errorMessage = error.getMessage();
                        PaymentLogger.getInstance()
                                .uploadPurchaseTokenFailed(orderInfo.productId,
                                        orderInfo.orderId, purchaseDetails.orderId,
                                        errorCode, errorMessage);
                        // Network and server errors are reported as -3, the same code used for a
                        // rejected upload.
                        paymentCallback.onPaymentCallbackReal(
                                new XDGPaymentResult(-3,
                                        "上传凭证失败"),
                                null);
                        dealLegacyOrderPublishSubject
                                .onNext(new DealLegacyOrderAction(
                                        new LegacyOrder(
                                                orderInfo, purchaseDetails)));
                        // Clearing the field and releasing the promotion token mirror the
                        // null-response branch; the token stays in processingPurchaseMap either
                        // way.
                        TDSGlobalPaymentComponent.this.paymentCallback = null;
                        promotionTokenSet.remove(purchaseDetails.purchaseToken);
                    }
                }));
    }

    /**
     * 上传支付证书
     */
    public Observable<SubmitOrderResult> uploadPayCertificate(
        String gameOrderId,
        String productId, String purchaseToken,
        String orderId,
        String purchaseOrderId,
        int orderType, String serverId,
        String roleId,
        String ext) {
        // The logger records the attempt before the request is made, so every upload, first or
        // retried, produces a start event.
        PaymentLogger.getInstance().uploadPurchaseToken(productId, orderId, purchaseOrderId);
        // The service receives this method's arguments in the same order, with the fixed values 2
        // and 0 placed before the game order id and the product id.
        return getPaymentService()
            .uploadPayCertificate(2,
                gameOrderId, 0, productId,
                purchaseToken, orderId, purchaseOrderId, orderType, serverId, roleId, ext);
    }
}
