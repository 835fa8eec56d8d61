/*
 * Base for handlers of a legacy payment result plus a payment code of type T.
 * onPaymentCallbackReal passes each result to the subclass and then to an optional inner callback;
 * originOrderInfo holds the related order, set at construction or through fillOrderInfo.
 */
package com.xd.sdk.payment.callback;

import com.xd.sdk.payment.entities.LegacyOrderInfo;
import com.xd.sdk.payment.wallet.LegacyPaymentResult;

public abstract class LegacyPaymentCallback<T> {

    // 创建单独的内部Callback接口
    public abstract static interface InnerCallback<R> {
        void onPaymentCallback(LegacyPaymentResult result, R paymentCode);
    }

    private InnerCallback<T> innerCallback;

    /**
     * Stays null when the no-argument constructor is used, until fillOrderInfo is called.
     */
    public LegacyOrderInfo originOrderInfo;

    public LegacyPaymentCallback() {
    }

    public LegacyPaymentCallback(LegacyOrderInfo orderInfo) {
        this.originOrderInfo = orderInfo;
    }

    public abstract void onPaymentCallback(LegacyPaymentResult result, T paymentCode);

    public void fillOrderInfo(LegacyOrderInfo orderInfo) {
        originOrderInfo = orderInfo;
    }

    // 同时调用原有回调方法和内部接口的回调方法
    public void onPaymentCallbackReal(LegacyPaymentResult result, T paymentCode) {
        // The subclass handler always runs first; a null inner callback is skipped, so only the
        // subclass sees the result.
        onPaymentCallback(result, paymentCode);
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, paymentCode);
        }
    }

    // 设置内部接口回调的方法
    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        // Replaces any earlier inner callback; passing null detaches it.
        this.innerCallback = innerCallback;
    }
}
