package com.xd.intl.payment.api

import android.app.Activity
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean

/**
 * One payment channel. Subclasses supply its id, its name, and the call that starts payment.
 */
abstract class AbsPayTask {

    /**
     * Stays null until a caller sets it.
     */
    var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    /**
     * 获取支付渠道id
     *
     * @return 渠道id
     */
    abstract val payChannelType: Int

    /**
     * 获取支付渠道
     *
     * @return 渠道名称
     */
    abstract val payChannelName: String

    /**
     * 真正的支付入口
     *
     * @param activity        上下文
     * @param orderInfoStr    订单信息
     * @param paymentCallback 支付回调
     */
    abstract fun goRealPay(activity: Activity, orderInfoStr: String?, paymentCallback: XDGPaymentCallback<Any>?)

}
