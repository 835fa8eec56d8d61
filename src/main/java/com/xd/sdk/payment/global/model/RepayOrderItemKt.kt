/*
 * Filters repay orders for display. Items with supplyStatus 1 are kept in their input order, and
 * the platform-1 item goes first whatever its status. If several items have platform 1, only the
 * last one is kept.
 */
@file:JvmName("RepayOrderItemKt")

package com.xd.sdk.payment.global.model

fun List<RepayOrderItem>.toUiRepayOrderList(): List<RepayOrderItem> {
    var scOrderItem: RepayOrderItem? = null
    val result = mutableListOf<RepayOrderItem>()
    this.forEach {
        // SC 的订单放在最前面
        if (it.platform == 1) {
            scOrderItem = it
            return@forEach
        }

        if (it.supplyStatus == 1) {
            result.add(it)
        }
    }

    scOrderItem?.let { result.add(0, it) }

    return result
}
