package com.xd.sdk.payment.impl;

import io.reactivex.Observable;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.RxLoadingTransformer;
import com.xd.sdk.common.widget.XDCommonDialog;
import com.xd.sdk.core.analytics.EventTrackerManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.ToastUtils;
import com.xd.sdk.core.widget.LoadingManager;
import com.xd.sdk.payment.analytics.PaymentLogTrace;
import com.xd.sdk.payment.analytics.PaymentLogger;
import com.xd.sdk.payment.api.AbsPayTask;
import com.xd.sdk.payment.api.PayDetailsParams;
import com.xd.sdk.payment.callback.LegacyPaymentCallback;
import com.xd.sdk.payment.entities.CheckPayParams;
import com.xd.sdk.payment.entities.CheckPayResult;
import com.xd.sdk.payment.entities.ProductSkuInfo;
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.sdk.payment.utils.AlipayApiHelper;
import com.xd.sdk.payment.utils.PaymentApiManager;
import com.xd.sdk.payment.wallet.LegacyPaymentResult;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import io.reactivex.schedulers.Schedulers;

/**
 * Shared entry point for creating server orders, starting native pay and showing purchase results.
 */
public class TDSGlobalPaymentComponent {

    private WeakReference<Activity> currentPayActivityReference;

    /**
     * Holder idiom: the instance is built on first call, and class initialization makes that
     * thread-safe.
     */
    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    /**
     * Packs every argument, in the same order, into one CheckPayParams for the order request.
     */
    public Observable<CheckPayResult> createInternalOrder(String roleId, String serverId, int payType,
                                                              String currency, int orderType, String gameOrderId,
                                                              int deliveryMethod, String productId,
                                                              String extInfo, String userId, String devicePaymentInstrumentId, String sessionId,
                                                                                                      String salePrice, String salePriceMicros , PaymentLogTrace paymentLogTrace) {
         return PaymentApiManager.createInternalOrder(new CheckPayParams(roleId, serverId, payType,
                    currency, orderType, gameOrderId, deliveryMethod, productId, extInfo, userId, devicePaymentInstrumentId, sessionId, salePrice, salePriceMicros), paymentLogTrace)
                .toObservable();
    }

    /**
     * 获取游戏商品sku详情
     *
     * @param productCodeList 支付档位商品码
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productCodeList, String currency) {
        return PaymentApiManager.queryGameProductSkuInfo(productCodeList, currency);
    }

    /**
     * 显示充值结果
     */
    public void showPurchaseResult(Activity activity, LegacyPaymentResult paymentResult, Object purchaseParams, PaymentLogTrace paymentLog) {
        // Loading is dismissed before the liveness check, so it closes even when the activity is
        // gone.
        LoadingManager.dismissLoading();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // Any code other than 60000 takes the failure path. Four codes get a localized message;
        // others show the debug message unchanged.
        if (paymentResult.code != 60000) {
            Throwable throwable = new Throwable(paymentResult.debugMessage);
            int code = paymentResult.code;
            String errorMsg = throwable.getMessage();
            if (code == 60010)
                errorMsg = Res.getStringValue(activity, "tds_pay_cancel");
            else if (code == 60001)
                errorMsg = Res.getStringValue(activity, "tds_pay_fail");
            else if (code == 60040)
                errorMsg = Res.getStringValue(activity, "tds_pay_net_fail");
            else if (code == 63002)
                errorMsg = Res.getStringValue(activity, "tds_purchase_processing");

            ToastUtils.showShort(activity, errorMsg);
        } else {
            ToastUtils.showShort(activity, Res.getStringValue(activity, "tds_pay_success"));
            // A purchase event is tracked only on success, and only when the params are an
            // XDGPurchaseEventParametersBean.
            if (purchaseParams instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean purchaseEventParametersBean = (XDGPurchaseEventParametersBean) purchaseParams;
                EventTrackerManager.INSTANCE.trackPurchaseEvent(
                        purchaseEventParametersBean.getOrderID(),
                        purchaseEventParametersBean.getProductID(),
                        String.valueOf(purchaseEventParametersBean.getRevenue()),
                        purchaseEventParametersBean.getCurrency(),
                        purchaseEventParametersBean.getQuantity()
                );
            }
        }
    }
    /**
     * Creates a CNY server order, then hands the returned payUrl to the provider. Every failure
     * reaches the callback as code 60001.
     */
    public void startCNNativePayProcess(final Activity activity, final AbsPayTask provider,
                                        PayDetailsParams paymentParams, ProductSkuInfo productSkuInfo,
                                        PaymentLogTrace paymentLog, final LegacyPaymentCallback<Object> paymentCallback) {
        // Only the latest pay activity is referenced. The weak reference can return null once that
        // activity is collected.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        // Micros are the sale price times 1,000,000, e.g. "12.5" becomes "12500000.0". salePrice
        // must parse as a decimal, or NumberFormatException is thrown before any request.
        createInternalOrder(paymentParams.getRoleId(), paymentParams.getServerId(), provider.getPayChannelType(),
                        "CNY", 0, paymentParams.getGameOrderId(), 0,
                        paymentParams.getProductId(), paymentParams.getExt(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), "", paymentLog != null ? paymentLog.getEventSessionId() : "",
                        productSkuInfo.salePrice, new BigDecimal(productSkuInfo.salePrice).multiply(BigDecimal.valueOf(1000000)).toString(), paymentLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckPayResult>() {
                    @Override
                    public void onSuccess(CheckPayResult result) {
                        // An empty or missing payUrl is treated like a null result.
                        if (result != null && !TextUtils.isEmpty(result.payUrl)) {
                            // The server trade number replaces orderId before paying, so later
                            // callbacks carry it.
                            if (paymentCallback != null && paymentCallback.originOrderInfo != null) {
                                paymentCallback.originOrderInfo.orderId = result.tradeNo;
                            }
                            if (paymentLog != null) {
                                paymentLog.setTradeNo(result.tradeNo);
                            }
                            // Only paymentEnvCode 1 counts as production; every other value
                            // selects the non-production Alipay environment.
                            boolean isProdEnv = result.paymentEnvCode == 1;
                            // 4: Alipay channel
                            if (provider.getPayChannelType() == 4) {
                                AlipayApiHelper.setEnv(isProdEnv);
                            }
                            PaymentLogger.callPaymentPage(paymentLog);
                            LocalCacheManager.saveUserSelectedPayType(provider.getPayChannelName());
                            provider.goRealPay(currentPayActivityReference.get(), result.payUrl, paymentCallback);
                        } else {
                            String errorMessage = "create order error, result is null";
                            XDLogger.e(errorMessage);
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new LegacyPaymentResult(60001, errorMessage), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @NonNull XDGError error) {
                        String errorMessage = error.getMessage();
                        // These two codes show a dialog with server-supplied title and content.
                        // All other failures go straight to the callback.
                        if (42902 == error.getCode() || 40023 == error.getCode()) {
                            String jsErrorMessage = "";
                            String jsTitleMessage = "";
                            Map<String, Object> errorDataMap = error.getErrorDataMap();
                            // With no error data, the dialog gets empty title and content.
                            if (errorDataMap != null && !errorDataMap.isEmpty()) {
                                // The casts can throw if title or content is not a String. That is
                                // logged, and the dialog still shows with whatever was read.
                                try {
                                    jsTitleMessage = (String) errorDataMap.get("title");
                                    jsErrorMessage = (String) errorDataMap.get("content");
                                    // A missing or empty content falls back to the error message.
                                    if (jsErrorMessage == null || jsErrorMessage.isEmpty()) {
                                        jsErrorMessage = error.getMessage();
                                    }
                                } catch (Exception e) {
                                    XDLogger.w("startCNNativePayProcess parse errorDataMap error: " + e.getMessage());
                                }
                            }
                            showAntiAddictionPayLimitDialog(activity, jsTitleMessage, jsErrorMessage, errorMessage, paymentCallback);
                        } else {
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new LegacyPaymentResult(60001, errorMessage), null);
                            }
                            XDLogger.e(errorMessage);
                        }
                    }
                }));
    }

    /**
     * 创建订单失败，extra中有title，content内容，使用弹窗提示
     */
    private void showAntiAddictionPayLimitDialog(Activity activity, String title, String content, String orderErrMsg, LegacyPaymentCallback<Object> paymentCallback) {
        try {
            XDCommonDialog.newInstance(
                            title,
                            content,
                            true,
                            "",
                            "确定",
                            null,
                            null,
                            new Function0<Boolean>() {
                                @Override
                                public Boolean invoke() {
                                    if (paymentCallback != null) {
                                        // The original order error is reported, not the dialog
                                        // text.
                                        paymentCallback.onPaymentCallbackReal(new LegacyPaymentResult(60001, orderErrMsg), null);
                                    }
                                    return false;
                                }
                            }
                    ).show(activity.getFragmentManager(), "XDCommonDialog");
        } catch (Exception e) {
            String errorName = "showAntiAddictionPayLimitDialog error: " + e.getMessage();
            XDLogger.w(errorName);
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(new LegacyPaymentResult(60001, errorName), null);
            }
        }
    }
}
