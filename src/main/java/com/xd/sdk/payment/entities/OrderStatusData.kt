package com.xd.sdk.payment.entities

/**
 * 订单状态相关的业务
 * @param orderStatus 0:成功,3:失败,4:取消
 */
data class OrderStatusData(val orderStatus: Int) {

    /** 订单处理结果：成功 */
    val isSuccess: Boolean get() = orderStatus == 0

    /** 订单处理结果：失败 */
    val isFailure: Boolean get() = orderStatus == 3

    /** 订单处理结果：取消 */
    val isCancel: Boolean get() = orderStatus == 4
}
