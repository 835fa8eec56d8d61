/*
 * Base for a single payment channel. Each subclass reports its channel name and numeric type and
 * performs the payment in goRealPay. This class itself only holds an optional purchase event
 * parameters bean that is set from outside.
 */
package com.xd.sdk.payment.api

import android.app.Activity
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.XDGPurchaseEventParametersBean

/**
 * @file AbsPayTask.kt
 * @brief 支付任务抽象类
 *
 * 定义具体支付任务的抽象类。子类需要实现具体的支付渠道调用。
 */
abstract class AbsPayTask {
    private var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    fun getPurchaseEventParametersBean() = purchaseEventParametersBean

    fun setPurchaseEventParametersBean(bean: XDGPurchaseEventParametersBean?) { purchaseEventParametersBean = bean }

    abstract fun getPayChannelName(): String

    abstract fun getPayChannelType(): Int

    abstract fun goRealPay(
        activity: Activity,
        data: String?,
        callback: LegacyPaymentCallback<Any>?
    )
}
