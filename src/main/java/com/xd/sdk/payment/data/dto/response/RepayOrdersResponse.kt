/*
 * Wraps the orders awaiting reissue; the list itself may be null.
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrdersResponse(
    val list: List<RepayOrderDto>? // 待补发订单列表
)
