/*
 * Three outcomes of a repay-order flow: nothing to repay, all repaid, or a coded error.
 */
package com.xd.sdk.payment.global.model

sealed interface RepayOrderResult {
    object NoRepayOrders : RepayOrderResult
    object RepayComplete : RepayOrderResult
    data class Error(
        val code: Int,
        val message: String,
    ) : RepayOrderResult
}
