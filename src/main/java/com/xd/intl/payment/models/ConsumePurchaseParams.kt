/*
 * Immutable holder for one purchase's order identifiers, purchase token, purchase state, product
 * id and acknowledgement flag.
 */
package com.xd.intl.payment.models

data class ConsumePurchaseParams(
    val xdOrderId: String?,                                     // 对外订单号
    val billingOrderId: String?,                                // 谷歌订单号
    val purchaseToken: String?,                                 // 谷歌token
    val purchaseState: Int,
    val productId: String?,
    val isAcknowledged: Boolean
)
