/*
 * Holds checks and result mapping that payment subclasses call. validatePayment returns a Failure
 * when no XD user is logged in (after showing a toast) or when productId or serverId is empty, and
 * otherwise returns Success(true). buildResultOrderInfo copies the game's order identifiers from
 * the request into an XDGOrderInfo.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.entities.XDGOrderInfo

abstract class BasePayment {

    protected fun validatePayment(activity: Activity, paymentParams: XDGPaymentParams): XDResult<Boolean> {
        // The login check runs first, so a logged-out request with empty ids gets the not-login
        // error and the toast rather than 60020.
        if (GlobalUserStore.INSTANCE.currentXDUser == null) {
            ToastUtils.showShort(activity, Res.getStringValue(activity, "xdg_no_account_detected"))
            return XDResult.Failure(XDGError.notLoginError())
        }

        // Only emptiness is tested, so a blank value such as " " passes.
        if (paymentParams.productId.isEmpty() || paymentParams.serverId.isEmpty()) {
            return XDResult.Failure(XDGError(60020, "productId or serverId can't be null or empty"))
        }

        return XDResult.Success(true)
    }

    /**
     * 返回给业务方的订单信息
     */
    protected fun buildResultOrderInfo(paymentParams: XDGPaymentParams): XDGOrderInfo {
        return XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext
        )
    }
}
