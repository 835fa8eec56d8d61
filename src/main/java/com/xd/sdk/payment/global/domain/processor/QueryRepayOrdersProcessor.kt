/*
 * Fetches the repay order list from the repository and converts it to UI items, then, on the main
 * thread, either finishes at once or shows RepayOrderDialogFragment so the user can settle the
 * orders. A failed fetch and an Error result from the dialog are both reported as XDGError 60001.
 * Every other outcome reports success with Unit, so callers get no data back, only completion.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.RepayOrderRepository
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.toUiRepayOrderList
import com.xd.sdk.payment.global.ui.repay.RepayOrderDialogFragment
import com.xd.sdk.payment.global.model.RepayOrderResult
import io.reactivex.observers.DisposableSingleObserver

internal class QueryRepayOrdersProcessor(
    private val repayOrderRepository: RepayOrderRepository
) {

    fun process(
        activity: Activity,
        callback: PaymentResultCallback<Any>
    ) {
        repayOrderRepository.fetchRefundList()
            .map { list -> list.toUiRepayOrderList() }
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<RepayOrderItem>>() {
                override fun onSuccess(data: List<RepayOrderItem>) {
                    // An empty list skips the dialog and succeeds immediately, so the activity is
                    // only used when there are orders to show.
                    if (data.isEmpty()) {
                        callback.onSuccess(Unit)
                        return
                    }

                    // The callback stays pending until the dialog hands back a RepayOrderResult.
                    // NoRepayOrders and RepayComplete both count as success, and Error is reported
                    // as code 60001 with the dialog's message.
                    RepayOrderDialogFragment.show(activity, data) { result ->
                        when (result) {
                            is RepayOrderResult.Error -> {
                                callback.onError(XDGError(60001, result.message))
                            }
                            RepayOrderResult.NoRepayOrders,
                            RepayOrderResult.RepayComplete -> {
                                callback.onSuccess(Unit)
                            }
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    XDLogger.e("queryRepayOrders error: ${throwable.message}")
                    callback.onError(XDGError(60001, throwable.message ?: "query repay orders error"))
                }
            })
    }
}
