package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.model.ProductPriceInfo
import java.lang.ref.WeakReference

/**
 * 支付会话 — 封装单次支付的上下文。
 *
 * @property activityRef Activity 弱引用，防止内存泄漏
 * @property orderContext 支付订单上下文
 * @property logTrace 上报通道
 * @property paymentCallback 终态回调接口
 * @property priceInfo 商品价格信息
 */
class PaymentSession(
    val activityRef: WeakReference<Activity>,
    val orderContext: BillingOrderContext,
    val logTrace: PaymentLogTrace,
    val paymentCallback: PaymentResultCallback<Any>
) {
    /**
     * Null until price info is assigned after construction.
     */
    var priceInfo: ProductPriceInfo? = null

    /**
     * Returns null once the Activity has been collected, so callers must handle null.
     */
    val activity: Activity?
        get() = activityRef.get()

    val productId: String
        get() = orderContext.productId
}
