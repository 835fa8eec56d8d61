/*
 * Forwards an Rx stream of purchase update results to one callback: each result goes out with a
 * null error, and a stream error is logged and sent as a null result with an error carrying
 * COMMON_ERROR and the throwable's message.
 */
package com.xd.intl.payment.wallet

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import io.reactivex.observers.DisposableObserver

class PurchaseResultSubscriber(private val mCallback: Callback<PurchaseUpdateResult>) :
    DisposableObserver<PurchaseUpdateResult>() {
    companion object {
        const val COMMON_ERROR = 1028
    }

    /**
     * Completion sends nothing to the callback.
     */
    override fun onComplete() {}
    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onPurchaseResult error: " + th.message)
        mCallback.onCallback(null, XDGError(COMMON_ERROR, th.message))
    }

    override fun onNext(result: PurchaseUpdateResult) {
        mCallback.onCallback(result, null)
    }

}
