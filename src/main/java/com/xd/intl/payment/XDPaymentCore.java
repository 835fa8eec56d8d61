/*
 * Runs in-game purchases for two kinds of region. In the CN region it uses Alipay or WeChatPay
 * through a native SDK task, a QR-code scan flow or a signed web payment page, and it can show a
 * channel-picker dialog. Outside CN it uses TDSGlobalPaymentComponent for store product queries,
 * purchases and restores. A lazily created singleton holds shared state: a weak reference to the
 * current Activity, an `initialized` flag, and two PublishSubjects. One subject carries TDS
 * purchase-stage events to the loading indicator, and the other carries repay order updates to the
 * repay dialog. `init` must run first, because most entry points check the flag or read the stored
 * Activity. Network work runs on io or new threads, and results are delivered on the Android main
 * thread.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.StringUtils;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.WeChatUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.cct.CustomTabUtils;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
import com.xd.intl.payment.ui.WebPaymentFragment;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.utils.PaymentApiManager;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide singleton reached through getInstance. Its AbsPaymentLib overrides form the public
 * payment API, and they share the Activity reference and subjects set up in init.
 */
class XDPaymentCore extends AbsPaymentLib {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile XDPaymentCore instance;

    /**
     * Set to true only as the last step of init. The refund, store, web, query and restore entry
     * points check it. The two pay overloads instead rely on checkPaymentEnvAvailable, which does
     * not read it.
     */
    private boolean initialized;

    /**
     * Held weakly so this long-lived singleton does not keep an Activity alive. Dialogs, toasts
     * and fragment managers are all obtained through get(), so it holds whatever Activity was last
     * passed to init.
     */
    private WeakReference<Activity> mWeakRefActivity;

    /**
     * Passed to TDSGlobalPaymentComponent.init, which emits purchase-stage actions into it.
     * listenToTDSPurchaseUpdate consumes those actions on the main thread to drive the loading
     * indicator and repay updates.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();

    /**
     * Carries XDGOrderInfo values from TDSInternalOrderUpdateAction events to the repay dialog
     * bound in checkRefundStatusWithUI. As a PublishSubject it delivers only items emitted after
     * the dialog binds.
     */
    private final PublishSubject<XDGOrderInfo> updateRepaySubject = PublishSubject.create();

    /**
     * Channel-less CN payment: validates the environment, loads the product's SKU, then shows
     * DialogCNNativeChoosePay so the user picks the channel. Results reach the caller only through
     * the callback.
     */
    @Override
    public void pay(PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback) {
        // When the helper reports a rapid repeated click, the method returns without calling the
        // callback at all.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // Copied into locals so the anonymous listener below can capture them.
        PayDetailsParams tempParams = payDetailsParams;
        XDGPaymentCallback<Object> tempCallback = callback;

        // payType is null here. needScanQRCodePay(null) returns true outside sandbox or cloud, so
        // checks pass and the dialog path runs. In sandbox or cloud, needUseWebPay(null) returns
        // true, the web page is opened instead, and false stops this method.
        if (!checkPaymentEnvAvailable(null, payDetailsParams, callback)) {
            return;
        }

        // Asks for exactly one SKU, for the product in the target region. Only the first element
        // of the reply is used.
        TDSGlobalPaymentComponent
                .getInstance()
                .queryGameProductSkuInfo(
                        Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion()
                )
                .subscribeOn(Schedulers.io()) // Run the request operations on the I/O thread
                .observeOn(AndroidSchedulers.mainThread()) // Handle the results of the request on the main thread
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {

                    @Override
                    public void onSuccess(List<ProductSkuInfo> skuInfos) {
                        // A null or empty SKU list is reported as code -1 through
                        // onPaymentCallbackReal, and no dialog is shown.
                        if (skuInfos == null || skuInfos.isEmpty()) {
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(
                                        new XDGPaymentResult(-1,
                                                "start pay process error, query product sku info result is null or empty."
                                        ), null
                                );
                            }
                        } else {
                            // 中国大陆原生支付渠道选择弹框
                            final DialogCNNativeChoosePay choosePayDialog =
                                    DialogCNNativeChoosePay.newInstance(tempParams, skuInfos.get(0), tempCallback);
                            // Guards against showing the new dialog twice. It uses the stored
                            // Activity's fragment manager, so init must have provided an Activity.
                            if (!choosePayDialog.isAdded()) {
                                choosePayDialog.show(mWeakRefActivity.get().getFragmentManager(), "DialogCNNativeChoosePay");
                            }
                        }
                    }

                    // A network or server failure is passed through as code -1 with the XDGError
                    // message.
                    @Override
                    public void onFailure(int errorCode, @NonNull XDGError xdgError) {
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, xdgError.getMessage()), null);
                        }
                    }
                }));


    }

    /**
     * Explicit-channel CN payment. It takes one of three routes: the QR-code scan flow when the
     * channel's app is missing, the web page when the native SDK is unusable (launched inside
     * checkPaymentEnvAvailable), or otherwise the native SDK task.
     */
    @Override
    public void pay(String payType, PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        PayDetailsParams tempParams = payDetailsParams;
        XDGPaymentCallback<Object> tempCallback = callback;

        // A false return means either an error was already reported to the callback or the web
        // payment page has taken over. In both cases nothing more should happen here.
        if (!checkPaymentEnvAvailable(payType, payDetailsParams, callback)) {
            return;
        }
        // Only the literal strings "Alipay" and "WeChatPay" are accepted. Any other value, null
        // included, is rejected with code -1, logged, and reported as a payment failure.
        if (!("Alipay".equals(payType) || "WeChatPay".equals(payType))) {
            String errorMessage = "unsupported payType:" + payType
                    + ", please use defined type "
                    + "PayType.ALIPAY" + " or "
                    + "PayType.WECHAT_PAY" + " instead";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
            }
            XDLogger.e(errorMessage);
            // 支付失败的上报
            PaymentLogger.getInstance().paymentFailed("-1", errorMessage);
            return;
        } else {
            // 上报用户选择的支付渠道
            PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType);
        }

        // 发起扫码支付流程
        if (needScanQRCodePay(payType)) {
            // The loading indicator shown here is dismissed in both listener branches below before
            // any result is delivered.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(
                    Collections.singletonList(tempParams.getProductId()),
                    EnvHelper.getTargetCountryOrRegion()
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                                @Override
                                public void onSuccess(List<ProductSkuInfo> list) {
                                    TDSToastManager.instance().dismiss();
                                    if (list == null || list.isEmpty()) {
                                        if (tempCallback != null) {
                                            tempCallback.onPaymentCallbackReal(
                                                    new XDGPaymentResult(
                                                            -1, "start pay process error, query product sku info result is null or empty.")
                                                    , null);
                                        }
                                    } else {
                                        // 开始扫码支付流程
                                        ProductSkuInfo productSkuInfo = list.get(0);
                                        CNPaymentComponent.startScanQRCodePaymentProcess(
                                                mWeakRefActivity.get(),
                                                tempParams,
                                                productSkuInfo,
                                                PayChannelTypeBean.generateByPayType(payType),
                                                new XDGPurchaseEventParametersBean(
                                                        tempParams.getGameOrderId(),
                                                        tempParams.getProductId(),
                                                        StringUtils.toDouble(productSkuInfo.salePrice),
                                                        productSkuInfo.currency,
                                                        "1"
                                                ),
                                                tempCallback
                                        );
                                    }
                                }

                                @Override
                                public void onFailure(int i, @NonNull XDGError xdgError) {
                                    TDSToastManager.instance().dismiss();
                                    String errorMsg = xdgError.getMessage();
                                    if (tempCallback != null) {
                                        tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMsg), null);
                                    }
                                }
                            })
                    );

            // Returning here keeps the native SDK flow below from starting as well.
            return;
        }

        // The task object encapsulates the channel-specific SDK call. The shared native process
        // below drives it.
        AbsPayTask task;
        if ("WeChatPay".equals(payType)) {
            try {
                // A second WeChat check through WXPayApiHelper. It fails with -1 when the app is
                // missing. If the check itself throws, the error is only logged and the flow
                // continues with WechatPayTaskImpl.
                if (!WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get())) {
                    String errMsg = "WeChat App not installed";
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
                    }
                    XDLogger.e("check wechat app installed status error: " + errMsg);
                    // 支付失败的上报
                    PaymentLogger.getInstance().paymentFailed("-1", errMsg);
                    return;
                }
            } catch (Throwable e) {
                XDLogger.e("check wechat app installed status error: " + e.getMessage());
            }
            task = new WechatPayTaskImpl();
        } else {
            // Any value reaching this branch is "Alipay", because other types were rejected
            // earlier.
            task = new AlipayTaskImpl();
        }

        // 原生支付流程
        final AbsPayTask payTaskImpl = task;
        // Native flow. The SKU is fetched first because the purchase-event parameters attached to
        // the task need its price, currency and name.
        TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(
                        Collections.singletonList(tempParams.getProductId()),
                        EnvHelper.getTargetCountryOrRegion()
                )
                .subscribeOn(Schedulers.io()) //在IO线程进行网络请求操作
                .observeOn(AndroidSchedulers.mainThread()) //在主线程处理结果
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> skuInfos) {
                        // With an empty SKU list the task never starts, and the caller gets code
                        // -1 through onPaymentCallbackReal.
                        if (skuInfos == null || skuInfos.isEmpty()) {
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(
                                        new XDGPaymentResult(
                                                -1, "start pay process error, query product sku info result is null or empty."
                                        ), null
                                );
                            }
                        } else {
                            // 将打点接口需要上报的参数请求参数传递到pay里
                            payTaskImpl.setPurchaseEventParametersBean(new ADPurchaseEventParamsBean(
                                    tempParams.getGameOrderId(),
                                    tempParams.getProductId(),
                                    StringUtils.toDouble(skuInfos.get(0).salePrice),
                                    skuInfos.get(0).currency,
                                    "1",
                                    skuInfos.get(0).productSkuName,
                                    payType
                            ));

                            // The task already carries its event parameters before the process
                            // starts, so it can hand them back as the success data. The inner
                            // callback set in checkPaymentEnvAvailable then reports them to the
                            // ads SDK.
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                                    mWeakRefActivity.get(),
                                    payTaskImpl,
                                    tempParams,
                                    skuInfos.get(0),
                                    tempCallback
                            );
                        }
                    }

                    @Override
                    public void onFailure(int i, @NonNull XDGError xdgError) {
                        String errorMsg = xdgError.getMessage();
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMsg), null);
                        }
                    }
                }));
    }

    /**
     * Shared gate for both pay overloads. It logs the start with type 2, then checks in order: a
     * logged-in user, a loaded XDConfig, the CN region, non-null params, and non-empty serverId
     * and roleId. On success it stores order info and an inner callback, then picks the route. It
     * returns true when the caller should continue with QR or native payment.
     */
    private boolean checkPaymentEnvAvailable(String payType, PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback) {
        // Falls back to "" so the start event can be logged before the null check on
        // payDetailsParams further down.
        String productId = payDetailsParams != null ? payDetailsParams.getProductId() : "";
        PaymentLogger.getInstance().paymentStart(productId, 2);

        // check user exist
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            // Each failure below follows the same pattern: report -1 to the callback if one is
            // present, log the error, record paymentFailed, and return false so the caller stops.
            String errorMsg = "user is null, please login first!";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            return false;
        }

        // check xdconfig
        if (XDConfigManager.getInstance().getXdConfig() == null) {
            String errorMsg = "XDConfig is null, please check your XDConfig.json file";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            return false;
        }

        // check regionType
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            String errorMsg = "current regionType is not supported except RegionType.CN";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            return false;
        }

        // check payDetailsParams
        if (payDetailsParams == null) {
            String errorMsg = "PayDetailsParams is null, please check";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            XDLogger.e(errorMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            return false;
        }

        // check payDetailsParams
        final String serverId = payDetailsParams.getServerId();
        final String roleId = payDetailsParams.getRoleId();
        // TextUtils.isEmpty treats both null and "" as missing. For example, a roleId of "" fails
        // here even when serverId is set.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            String errorMsg = "pay params exception, serverId or roleId is empty.";
            if (callback != null) {
                callback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            // Unlike the earlier checks, this failure is not written to XDLogger, and the logger
            // gets a shorter message than the callback.
            PaymentLogger.getInstance().paymentFailed("-1", "serverId or roleId is empty.");
            return false;
        }

        if (callback != null) {
            // Order info is stored on the callback before any flow starts, with an empty orderId
            // and the params' product, role, server, ext and game order id, so later stages can
            // read it from the callback.
            callback.fillOrderInfo(new XDGOrderInfo(
                    "",
                    payDetailsParams.getProductId(),
                    payDetailsParams.getRoleId(),
                    payDetailsParams.getServerId(),
                    payDetailsParams.getExt(),
                    3,
                    1,
                    payDetailsParams.getGameOrderId(),
                    false
            ));

            // Runs for every result. On code 0 it records completion. If the data is an
            // ADPurchaseEventParamsBean, it also reports a purchase to the ads SDK, where the
            // `(int)` cast truncates revenue (6.99 becomes 6). The purchase result UI is shown
            // whatever the code.
            callback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object data) {
                    if (result != null && result.code == 0) {
                        PaymentLogger.getInstance().paymentComplete();
                        if (data instanceof ADPurchaseEventParamsBean) {
                            ADPurchaseEventParamsBean params = (ADPurchaseEventParamsBean) data;

                            // Wrapped so that an exception from the ads reporting cannot keep
                            // showPurchaseResult from running.
                            try {
                                ADsSdkHelper.logPurchaseEvent(
                                        new ADsPurchaseBean(
                                                "",
                                                params.getProductName(),
                                                params.getProductID(),
                                                StringUtils.toInt(params.getQuantity()),
                                                params.getPaymentChannel(),
                                                params.getCurrency(),
                                                true,
                                                (int) params.getRevenue()
                                        )
                                );
                            } catch (Exception e) {
                                XDLogger.w("ADsSdkHelper logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }

                    TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result, data);
                }
            });
        }

        // The QR check comes before the web check. For example, WeChatPay with no WeChat app
        // installed, outside sandbox or cloud, returns true here, and pay then goes down the scan
        // path.
        if (needScanQRCodePay(payType)) {
            // 优先走扫码支付(支付宝、微信扫码支付)
            return true;
        }

        // In sandbox or cloud, or when the chosen channel's SDK is not enabled, payment moves to
        // the web page, which uses the same callback.
        if (needUseWebPay(payType)) {
            // 原生支付不可用时，使用网页支付
            payWithWeb(
                    payDetailsParams.getGameOrderId(),
                    payDetailsParams.getProductId(),
                    payDetailsParams.getProductName(),
                    payDetailsParams.getPayAmount(),
                    payDetailsParams.getRoleId(),
                    payDetailsParams.getServerId(),
                    payDetailsParams.getExt(),
                    callback
            );

            // false tells the caller to stop, because payWithWeb now owns the flow and reports
            // through the callback.
            return false;
        }

        return true;
    }

    /**
     * @return XDPaymentCore 实例
     */
    public static XDPaymentCore getInstance() {
        // Double-checked locking: the unsynchronized read avoids taking the lock once the instance
        // exists, and the second check inside the lock keeps two racing threads from each creating
        // one.
        if (instance == null) {
            synchronized (XDPaymentCore.class) {
                if (instance == null) {
                    instance = new XDPaymentCore();
                }
            }
        }
        return instance;
    }

    /**
     * Kept as an alias: the call goes straight to checkRefundStatusWithUI, so both entry points
     * behave the same.
     */
    @Override
    public void checkRefundStatus(XDGPaymentCallback<Object> paymentCallback) {
        checkRefundStatusWithUI(paymentCallback);
    }

    @Override
    public void checkRefundStatusWithUI(XDGPaymentCallback<Object> paymentCallback) {
        // Unlike the pay paths, this method and the query methods call paymentCallback without a
        // null check, so callers must pass a non-null callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            return;
        }

        Observable<RefundDetailsWrapper> observable;
        // The region picks the data source: CN orders come from CNPaymentComponent, all others
        // from the global component.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            observable = CNPaymentComponent.queryRefundList();
        } else {
            observable = TDSGlobalPaymentComponent.getInstance().fetchRefundList();
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<RefundDetailsWrapper>() {
                    @Override
                    public void onSuccess(RefundDetailsWrapper refundDetailsWrapper) {
                        if (refundDetailsWrapper != null) {
                            // An empty list counts as success (code 0, "no repay list"), and no
                            // dialog is shown.
                            if (refundDetailsWrapper.refundDetailsList.isEmpty()) {
                                paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "no repay list"), null);
                            } else {
                                // 弹出补单列表
                                final RepayProductListDialogFragment dialog =
                                        RepayProductListDialogFragment.newInstance(XDConfigManager.getInstance().getCountryOrRegion());
                                // The dialog is shown first and then bound to updateRepaySubject,
                                // so it receives internal order updates forwarded by
                                // listenToTDSPurchaseUpdate. The caller hears back with code 0
                                // only when the dialog reports completion.
                                dialog.show(mWeakRefActivity.get().getFragmentManager(), RepayProductListDialogFragment.TAG);
                                dialog.bindUpdateRepaySubject(updateRepaySubject);
                                dialog.setRepayCompleteCallback(new RepayProductListDialogFragment.RepayCompleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        // 补单流程结束
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "repay complete"), null);
                                    }
                                });
                            }
                        } else {
                            // A null wrapper is treated as a failure with -1, which is different
                            // from an empty list.
                            String errorMsg = "refundDetailsWrapper is null";
                            XDLogger.e("checkRefundStatusWithUI error: " + errorMsg);
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
                        }
                    }

                    @Override
                    public void onFailure(int i, @NonNull XDGError xdgError) {
                        String errorMsg = xdgError.getMessage();
                        XDLogger.e("checkRefundStatusWithUI error: " + errorMsg);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
                    }
                }));
    }

    // 监听 TDS 内部购买流程更新流
    private void listenToTDSPurchaseUpdate() {
        tdsPurchaseUpdatePublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<TDSPurchaseUpdateAction>() {
                    @Override
                    public void onCallback(TDSPurchaseUpdateAction response, XDGError error) {
                        // For an order update, only the PROCESSING status shows the loading
                        // indicator. Every other status dismisses it.
                        if (response instanceof TDSOrderUpdateAction) {
                            if (((TDSOrderUpdateAction) response).orderStatus == Constants.OrderStatus.PROCESSING) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (response instanceof TDSPurchasePrepareAction) {
                            // For a prepare action, only the START stage shows loading. Any later
                            // stage dismisses it.
                            if (((TDSPurchasePrepareAction) response).stage == Constants.PurchasePrepareStage.START) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (response instanceof TDSInternalOrderUpdateAction) {
                            TDSInternalOrderUpdateAction action = (TDSInternalOrderUpdateAction) response;

                            // 将补单流程更新交给补单UI处理
                            updateRepaySubject.onNext(action.orderInfo);
                        } else {
                            // Any other response type, including null, is logged using the error
                            // message when one is present.
                            XDLogger.e("tdsPurchaseUpdatePublishSubject error: " + (error == null ? "unknown error" : error.getMessage()));
                        }
                    }
                }));
    }

    /**
     * Decides on the QR scan flow. It returns false in sandbox or cloud, and otherwise true when
     * WeChatPay lacks the WeChat app, when Alipay lacks the Alipay app, or when payType is null.
     * For example, "Alipay" with the app installed returns false.
     */
    private boolean needScanQRCodePay(String payType) {
        boolean isCloudOrSDBEnv = TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCloud();
        if (isCloudOrSDBEnv) {
            return false;
        }

        if ("WeChatPay".equals(payType)) {
            if (!WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get())) {
                return true;
            }
        }

        if ("Alipay".equals(payType)) {
            if (!AlipayApiHelper.isAlipayInstalledNative(mWeakRefActivity.get())) {
                return true;
            }
        }

        // Reached only when the selected app is installed or the type is neither channel. Only a
        // null type yields true here.
        return payType == null;
    }

    /**
     * Decides on the web page. It returns true in sandbox or cloud, for WeChatPay when the WeChat
     * SDK is not usable, for Alipay when Alipay is not enabled, and for a null type only when
     * neither channel is usable.
     */
    private boolean needUseWebPay(String payType) {
        boolean isCloudOrSDBEnv = TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCloud();
        if (isCloudOrSDBEnv) {
            return true;
        }

        // 微信支付不可用时使用网页支付
        if ("WeChatPay".equals(payType)) {
            if (!WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get())) {
                return true;
            }
        }

        if ("Alipay".equals(payType)) {
            if (!AlipayApiHelper.isAlipayEnable()) {
                return true;
            }
        }

        // For example, a null type with WeChat enabled and Alipay disabled gives false, so the
        // native chooser path remains available.
        return payType == null &&
                !(WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get())
                        || AlipayApiHelper.isAlipayEnable());
    }

    /**
     * Must run before payments. It records the Activity, wires the TDS update stream, starts
     * handling of incomplete transactions, and only then marks the module initialized.
     */
    @Override
    public void init(Activity currentActivity) {
        // The existing reference is kept when it already points at this Activity, and is replaced
        // when it was never set or points elsewhere.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != currentActivity) {
            mWeakRefActivity = new WeakReference<>(currentActivity);
        }
        // The subscription is made before the subject is handed to the component. A PublishSubject
        // does not replay items, so anything emitted before subscription would be lost.
        listenToTDSPurchaseUpdate();
        TDSGlobalPaymentComponent.getInstance().init(tdsPurchaseUpdatePublishSubject);

        // 已有订单的补偿处理
        IncompleteTransactionManager.getInstance().init();
        initialized = true;
    }

    /**
     * Store purchase for non-CN regions. It validates with distinct error codes, fills order info
     * (generating a game order id if it is empty), installs an inner callback that dismisses
     * loading and shows the result, then hands off to TDSGlobalPaymentComponent.
     */
    @Override
    public void initiatePayment(Activity activity, PaymentParams paymentParams, XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // 谷歌渠道的sdk支付流程上报的productid
        PaymentLogger.getInstance().paymentStart(paymentParams != null && !TextUtils.isEmpty(paymentParams.getProductId()) ? paymentParams.getProductId() : "", 0);
        if (!initialized) {
            String errorMsg = "SDK has not been initialized yet. Please initialize it first.";
            PaymentLogger.getInstance().paymentFailed("-1", "payment module uninitialized");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(60002, errorMsg), null);
            }
            return;
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String errorMsg = "your regionType is CN, Google Payment is not support.";
            PaymentLogger.getInstance().paymentFailed("-1", "invalid regionType");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(60030, errorMsg), null);
            }
            return;
        }

        // A null params object and an empty productId both fail with code 60020, and no network
        // call is made.
        if (paymentParams == null || TextUtils.isEmpty(paymentParams.getProductId())) {
            final String errorMsg = "invalid paymentParams, please check!";
            PaymentLogger.getInstance().paymentFailed("-1", "invalid params");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(60020, errorMsg), null);
            }
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            String errorMsg = "user is null, please login first!";
            PaymentLogger.getInstance().paymentFailed("-1", "user hasn't logged in");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            return;
        }
        String gameOrderId = paymentParams.getGameOrderId();
        // When the caller gives no game order id, a random UUID string is used, so the stored
        // order info always carries one.
        if (TextUtils.isEmpty(gameOrderId)) {
            gameOrderId = UUID.randomUUID().toString();
        }
        paymentCallback.fillOrderInfo(
                new XDGOrderInfo(
                        "",
                        paymentParams.getProductId(),
                        paymentParams.getRoleId(),
                        paymentParams.getServerId(),
                        paymentParams.getExt(),
                        0,
                        0,
                        gameOrderId,
                        false
                )
        );

        // An explicitly passed Activity is preferred; otherwise the one stored by init is used.
        final Activity tempActivity = activity == null ? mWeakRefActivity.get() : activity;

        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Dismisses any loading indicator left from the purchase flow before the result UI
                // is shown.
                TDSToastManager.instance().dismiss();
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(tempActivity, result, data);
            }
        });

        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(tempActivity, paymentParams.getProductId(), paymentCallback);
    }

    /**
     * Same store flow as initiatePayment, but with separate arguments and the stored Activity. The
     * callback is used without null checks, and -1 is the code for every validation failure.
     */
    @Override
    public void payWithProduct(String gameOrderId, String productId, String roleId, String serverId, String ext, XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // 谷歌渠道的sdk支付流程上报的productid
        PaymentLogger.getInstance().paymentStart(productId, 0);
        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String errorMsg = "your regionType is CN, Google Payment is not support.";
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            String errorMsg = "user is null, please login first!";
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }

        // The inner callback below dismisses this loading indicator once a result arrives.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);

        if (TextUtils.isEmpty(gameOrderId)) {
            gameOrderId = UUID.randomUUID().toString();
        }
        paymentCallback.fillOrderInfo(
                new XDGOrderInfo(
                        "",
                        productId,
                        roleId,
                        serverId,
                        ext,
                        0,
                        0,
                        gameOrderId,
                        false
                )
        );

        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                TDSToastManager.instance().dismiss();
                // Uses the stored Activity rather than one supplied by the caller.
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result, data);
            }
        });

        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(mWeakRefActivity.get(), productId, paymentCallback);
    }

    /**
     * Opens the web payment page. It validates login and role/server ids, resolves the base URL,
     * adds signed query parameters, then shows a CN dialog fragment or a global web fragment. Each
     * of these reports cancel (code 1), completion (code 0) or failure (-1) to the callback.
     */
    @Override
    public void payWithWeb(String gameOrderId, String productId, String productName, double payAmount, String roleId, String serverId, String ext, XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // 网页中调起微信或支付宝的详细上报
        PaymentLogger.getInstance().paymentStart(productId, 1);
        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            final String errorMsg = "user is null, please login first!";
            PaymentLogger.getInstance().paymentFailed("-1", errorMsg);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            return;
        }

        // This failure reaches only the callback, not PaymentLogger or XDLogger.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            String errorMsg = "payWithWeb params exception, serverId or roleId is empty.";
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            return;
        }

        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // With no config the method only logs and returns, so the callback is never called.
        if (xdConfig == null) {
            XDLogger.e("xd config is null, error open web pay!");
            return;
        }
        String webPayUrl = xdConfig.webPayUrl;
        // When the config has no webPayUrl, the base URL is chosen by region.
        if (TextUtils.isEmpty(webPayUrl)) {
            webPayUrl = XDConfigManager.getInstance().isRegionTypeCN() ?
                    "https://sdkpay.cn.example" :
                    "https://sdkpay.global.example";
        }
        Uri uri = null;
        try {
            // HostManager may rewrite the host before parsing. A parse exception is logged, leaves
            // uri null, and is reported as -1 below.
            uri = Uri.parse(HostManager.getReplacedHost(webPayUrl));
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
        }
        if (uri == null) {
            String errorMsg = "parse webPayUrl error, please check!";
            XDLogger.e("parse webPayUrl error, uri is null.");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            }
            return;
        }
        // The loading indicator stays up until one of the web callbacks below dismisses it.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("orderId", gameOrderId);
        parameters.put("productName", productName);
        // Double.toString always includes a decimal part, so a payAmount of 6 is sent as "6.0".
        parameters.put("payAmount", Double.toString(payAmount));
        parameters.put("serverId", serverId);
        parameters.put("roleId", roleId);
        // region is sent only when the target country or region is non-empty.
        if (!TextUtils.isEmpty(EnvHelper.getTargetCountryOrRegion())) {
            parameters.put("region", EnvHelper.getTargetCountryOrRegion());
        }
        parameters.put("appId", xdConfig.appId);
        // 网页中设置的国际化语言
        parameters.put("lang", Res.INSTANCE.getLang());
        parameters.put("productSkuCode", productId);
        parameters.put("extras", ext);
        parameters.put("eventSessionId", PaymentLogger.getInstance().getEvent_session_id());
        parameters.put("platform", "Android");
        parameters.put("sdkVer", "6.26.1");
        // Tells the page whether the WeChat app is present, as "1" or "0".
        parameters.put("wxApp", WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get()) ? "1" : "0");

        // salt is the current Unix time in seconds. sign is the MD5 of productId + roleId +
        // serverId + salt + clientId joined as plain text, and the value sent is "<sign>,<salt>".
        // For example, with salt "100" the parameter is md5(...) followed by ",100".
        String salt = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = SignHelper.md5(productId + roleId + serverId + salt + xdConfig.clientId);
        parameters.put("sign", sign + "," + salt);

        // Only non-CN pages receive a redirect_uri, the custom-tab redirect, because the CN branch
        // below shows the page in its own dialog instead.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            parameters.put("redirect_uri", CustomTabUtils.getCCTRedirectUrl());
        }
        // cloud is checked before sandbox, so an environment reporting both sends "cloud".
        // Otherwise "local" is sent.
        parameters.put("env", TapSDKHelper.isRunInCloud() ? "cloud" : (TapSDKHelper.isRunInSandbox() ? "sandbox" : "local"));

        // The collected parameters are appended to the parsed URI as its query.
        uri = HttpUtils.buildUri(uri, parameters);

        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("PayWithWeb load web url: " + uri.toString());
        }

        // 使用webview展示支付页面
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // CN region: the signed URL is shown in CNWebPayDialogFragment, titled with the
            // "tds_payment_center" string resource.
            final CNWebPayDialogFragment webviewFragment = CNWebPayDialogFragment.newInstance(
                    Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"),
                    uri.toString()
            );
            webviewFragment.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {
                @Override
                public void payCancel() {
                    // In this CN branch a cancel is logged to PaymentLogger with code "-1", while
                    // the callback receives code 1.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payFailed(int code, String message) {
                    // The page's own error code goes to PaymentLogger, but the callback always
                    // receives -1 with the page's message.
                    PaymentLogger.getInstance().paymentFailed(String.valueOf(code), message);
                    if (paymentCallback != null) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, message), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            webviewFragment.show(mWeakRefActivity.get().getFragmentManager(), "CNWebPayDialogFragment");
            // Returning here keeps the global WebPaymentFragment from also opening.
            return;
        }
        // Non-CN region: WebPaymentFragment shows the page. Its cancel is logged with code "1",
        // and errors are prefixed with "web pay error: ".
        WebPaymentFragment webPaymentFragment = WebPaymentFragment.newInstance(uri.toString(), new WebPaymentFragment.WebPayCallback() {
            @Override
            public void payCancel() {
                PaymentLogger.getInstance().paymentFailed("1", "user cancel");
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                }
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void payCompleted() {
                PaymentLogger.getInstance().paymentComplete();
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                }
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void payError(String message) {
                PaymentLogger.getInstance().paymentFailed("-1", "web pay error: " + message);
                if (paymentCallback != null) {
                    paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, message), null);
                }
                TDSToastManager.instance().dismiss();
            }
        });
        webPaymentFragment.show(mWeakRefActivity.get().getFragmentManager(), "WebPaymentFragment");
    }

    /**
     * Fetches product SKU info through PaymentApiManager's V2 query. It shows loading while the
     * request runs, dismisses it on either outcome, and returns the list with code 0 or the
     * network message with -1.
     */
    @Override
    public void queryProductList(List<String> skuIds, XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        // Runs on the io scheduler and delivers on the main thread, so both handlers can touch the
        // toast UI directly.
        PaymentApiManager.queryGameProductSkuInfoV2(skuIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<List<ProductSkuInfo>>() {
                    @Override
                    public void onRequestSuccess(@NotNull List<ProductSkuInfo> productSkuInfos) {
                        TDSToastManager.instance().dismiss();
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "获取商品列表成功"), productSkuInfos);
                    }

                    @Override
                    public void onRequestFailure(@NotNull NetworkError networkError) {
                        TDSToastManager.instance().dismiss();
                        String errorMsg = networkError.getMessage();
                        XDLogger.e("queryProductList error: " + errorMsg);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "获取商品列表失败: " + errorMsg), null);
                    }
                });
    }

    /**
     * Lists restorable store purchases. All purchases are flattened, those with purchaseState 1
     * are kept, they are collected into one list, and each is wrapped as an XDGTransactionInfo.
     */
    @Override
    public void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance()
                .queryAllPurchase()
                .flatMap(new Function<List<PurchaseDetails>, ObservableSource<PurchaseDetails>>() {
                    @Override
                    public ObservableSource<PurchaseDetails> apply(List<PurchaseDetails> it) throws Exception {
                        return Observable.fromIterable(it);
                    }
                })
                .filter(new Predicate<PurchaseDetails>() {
                    @Override
                    public boolean test(PurchaseDetails it) throws Exception {
                        // Only purchaseState 1 passes. For example, states [1, 0, 1] give a
                        // two-item result.
                        return it.purchaseState == 1;
                    }
                })
                .toList()
                .toObservable()
                .map(new Function<List<PurchaseDetails>, List<XDGTransactionInfo>>() {
                    @Override
                    public List<XDGTransactionInfo> apply(List<PurchaseDetails> list) {
                        // 将PurchaseDetails列表转换为XDGTransactionInfo列表
                        List<XDGTransactionInfo> transactionInfoList = new ArrayList<>();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                transactionInfoList.add(new XDGTransactionInfo.Builder(list.get(i)).build());
                            }
                        }
                        return transactionInfoList;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<List<XDGTransactionInfo>>() {
                    @Override
                    public void onCallback(List<XDGTransactionInfo> response, XDGError error) {
                        XDGPaymentResult result;
                        // A non-null response is treated as success. Otherwise the error message,
                        // or "unknown error" when none is given, goes to the callback with -1 and
                        // null data.
                        if (response != null) {
                            result = new XDGPaymentResult(0, "获取购买列表成功");
                        } else {
                            String errorMsg = error != null ? "获取商品列表失败: " + error.getMessage() : "获取商品列表失败: unknown error";
                            XDLogger.e("queryRestoredPurchases error: " + errorMsg);
                            result = new XDGPaymentResult(-1, errorMsg);
                            response = null;
                        }
                        paymentCallback.onPaymentCallback(result, response);
                    }
                }));

    }

    /**
     * Fetches store product details for the given ids as a Single. It runs on a new thread and
     * calls back on the main thread.
     */
    @Override
    public void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<GoogleProductDetails>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            String errorMsg = "you must init sdk first!";
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMsg), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance().queryWithProducts(
                productIds
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<GoogleProductDetails>>() {
                    @Override
                    public void onSuccess(List<GoogleProductDetails> productDetailsList) {
                        // A null list from onSuccess calls neither result, so the callback is not
                        // called at all.
                        if (productDetailsList != null) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "获取商品列表成功"), productDetailsList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XDLogger.e("queryWithProductIds error:" + e.getMessage());
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, e.getMessage()), null);
                    }
                });

    }

    /**
     * Restores an unfinished store purchase. It validates, chooses the purchase details, finds the
     * matching product details for price data, creates an internal order, copies the returned
     * tradeNo into the callback's order info, then submits the purchase through
     * TDSGlobalPaymentComponent.
     */
    @Override
    public void restorePurchase(XDGTransactionInfo xdgTransactionInfo, String gameOrderId, String skuId, String roleId, String serverId, String extras, XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // 主动补单流程上报的productid
        PaymentLogger.getInstance().paymentStart(skuId, 3);
        // 补单流程
        PaymentLogger.getInstance().restoreStart();
        if (!initialized) {
            handleRestorePurchaseError(paymentCallback, "you must init sdk first!");
            return;
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            handleRestorePurchaseError(paymentCallback, "your regionType is CN, restore Google Purchase is not support.");
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            handleRestorePurchaseError(paymentCallback, "user is null, please login first!");
            return;
        }

        if (xdgTransactionInfo == null) {
            handleRestorePurchaseError(paymentCallback, "your transactionInfo is null, please check!");
            return;
        }

        // The original purchase details are preferred. The replenishment details are used only
        // when the original ones are null.
        PurchaseDetails purchaseDetails = xdgTransactionInfo.getOriginPurchaseDetails();
        if (purchaseDetails == null) {
            purchaseDetails = xdgTransactionInfo.replenishmentOrderPurchaseDetails;
        }
        if (purchaseDetails == null) {
            handleRestorePurchaseError(paymentCallback, "your transactionInfo's purchase is null, please check!");
            return;
        }

        if (TextUtils.isEmpty(purchaseDetails.productId)) {
            handleRestorePurchaseError(paymentCallback, "your purchase details productId is null, please check!");
            return;
        }

        // An empty game order id is replaced with a random UUID, as in the other store entry
        // points.
        if (TextUtils.isEmpty(gameOrderId)) {
            gameOrderId = UUID.randomUUID().toString();
        }
        // Built with orderId "0" and the restore flag true, and written into the callback so the
        // tradeNo returned later can overwrite its orderId.
        XDGOrderInfo orderInfo = new XDGOrderInfo(
                "0",
                skuId,
                roleId,
                serverId,
                extras,
                0,
                0,
                gameOrderId,
                true
        );

        paymentCallback.fillOrderInfo(orderInfo);

        // Unlike the purchase entry points, this inner callback only shows the result and does not
        // dismiss a loading indicator.
        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), result, data);
            }
        });
        final PurchaseDetails targetPurchaseDetails = purchaseDetails;
        TDSGlobalPaymentComponent.getInstance().queryWithProducts(
                Collections.singletonList(purchaseDetails.productId)
        ).flatMapObservable(new Function<List<GoogleProductDetails>, ObservableSource<GoogleProductDetails>>() {
            @Override
            public ObservableSource<GoogleProductDetails> apply(List<GoogleProductDetails> list) throws Exception {
                // Scans the returned details for an exact productId match. A null list, an empty
                // list or no match becomes an XDGError, which ends in onFailure below.
                if (list != null && !list.isEmpty()) {
                    for (GoogleProductDetails productDetails : list) {
                        if (TextUtils.equals(productDetails.getProductId(), targetPurchaseDetails.productId)) {
                            return Observable.just(productDetails);
                        }
                    }
                }
                return Observable.error(new XDGError(-1, "restorePurchase error: can't find product details with product id: " + targetPurchaseDetails.productId));
            }
        }).flatMap(new Function<GoogleProductDetails, ObservableSource<PurchaseDetails>>() {
            @Override
            public ObservableSource<PurchaseDetails> apply(GoogleProductDetails productDetails) throws Exception {
                // These defaults stay in place when there are no one-time offer details. The price
                // in micros is sent as text, so 990000 micros becomes "990000".
                String currencyCode = "USD";
                String formattedPrice = "0";
                String priceAmountMicros = "0";

                if (productDetails != null) {
                    GoogleProductDetails.GoogleOneTimePurchaseOfferDetails offerDetails = productDetails.getGoogleOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        currencyCode = offerDetails.getPriceCurrencyCode();
                        formattedPrice = offerDetails.getFormattedPrice();
                        priceAmountMicros = String.valueOf(offerDetails.getPriceAmountMicros());
                    }
                }
                // Creates the internal order from the stored order info, the current user's id,
                // the event session id and the resolved price fields. The chain continues only if
                // this order is created.
                return TDSGlobalPaymentComponent
                        .getInstance()
                        .createInternalOrder(
                                orderInfo.roleId,
                                orderInfo.serverId,
                                2,
                                currencyCode,
                                orderInfo.orderType,
                                orderInfo.gameOrderId,
                                0,
                                orderInfo.productId,
                                orderInfo.ext,
                                GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                                orderInfo.orderId,
                                PaymentLogger.getInstance().getEvent_session_id(),
                                formattedPrice,
                                priceAmountMicros
                        )
                        .flatMap(new Function<CheckPayResult, ObservableSource<? extends PurchaseDetails>>() {
                            @Override
                            public ObservableSource<? extends PurchaseDetails> apply(CheckPayResult checkPayResult) throws Exception {
                                // A non-null result copies its tradeNo into the callback's order
                                // info, logs order creation, and re-emits the chosen purchase
                                // details for submission. A null result becomes an error.
                                if (checkPayResult != null) {
                                    if (paymentCallback.originOrderInfo != null) {
                                        // 同步服务端生成的tradeNo
                                        paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                                    }

                                    PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                                    PaymentLogger.getInstance().orderCreateSuccess();
                                    return Observable.just(targetPurchaseDetails);
                                } else {
                                    String errorMsg = "createInternalOrder error, checkPayResult is null";
                                    PaymentLogger.getInstance().orderCreateFailed("-1", errorMsg);
                                    return Observable.error(new XDGError(-1, "restorePurchase error: " + errorMsg));
                                }
                            }
                        });
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<PurchaseDetails>() {
                    @Override
                    public void onSuccess(PurchaseDetails purchaseDetails) {
                        if (purchaseDetails != null) {
                            // Submission uses the same callback, so its inner callback shows the
                            // final purchase result.
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, paymentCallback, false);
                        } else {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "restorePurchase error: purchaseDetails is null"), null);
                        }
                    }

                    @Override
                    public void onFailure(int i, @NonNull XDGError xdgError) {
                        XDLogger.e("restorePurchase error:" + xdgError.getMessage());
                        // Any error in the chain, including a missing product match or a failed
                        // order creation, reaches the caller as -1 with its message.
                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, xdgError.getMessage()), null);
                    }
                }));
    }

    /**
     * Shared failure exit for restorePurchase. It tolerates a null callback, and always records
     * paymentFailed and an error log with a "restorePurchase error: " prefix.
     */
    private static void handleRestorePurchaseError(XDGPaymentCallback<Object> paymentCallback, String errMsg) {
        if (paymentCallback != null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
        }
        PaymentLogger.getInstance().paymentFailed("-1", errMsg);
        XDLogger.e("restorePurchase error: " + errMsg);
    }
}
