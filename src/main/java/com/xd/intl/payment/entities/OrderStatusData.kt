/*
 * Interprets an order status code: 0 is success, 3 failure and 4 cancel, and other codes match
 * none.
 */
package com.xd.intl.payment.entities

internal data class OrderStatusData(val orderStatus: Int) {
    fun isSuccess() = orderStatus == 0
    fun isFailure() = orderStatus == 3
    fun isCancel() = orderStatus == 4
}
