/*
 * Declares the state, actions and events a repay-order screen exchanges: a list state with an
 * optional refresh-error flag, two refresh triggers, and events for a repay error or finishing
 * with a RepayOrderResult.
 */
package com.xd.sdk.payment.global.ui.repay

import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult

internal object RepayOrderContract {
    sealed interface RepayOrderViewState {
        data class RefundList(
            val items: List<RepayOrderItem>,
            val showRefreshError: Boolean = false,
        ) : RepayOrderViewState
    }

    sealed interface RepayOrderAction {
        object PollingRefresh : RepayOrderAction
        object RefreshAfterRepay : RepayOrderAction
    }

    sealed interface RepayOrderEvent {
        data class ShowRepayError(
            val code: Int,
            val message: String,
        ) : RepayOrderEvent

        data class Finish(val result: RepayOrderResult) : RepayOrderEvent
    }
}
