package com.xd.sdk.payment.global.model

/**
 * toUiRepayOrderList compares supplyStatus and platform directly as raw ints.
 */
data class RepayOrderItem(
    val tradeNo: String,
    val productId: String, // googlePlayProductId 产品id
    val supplyStatus: Int, // 0 待补单，1已补单，10 等待发放，11，正在发放
    val platform: Int, // 标记是否是SC 的补单， 1是SC ，其他是谷歌
    val price: String = "", //订单价格
)
