package com.xd.sdk.payment.global.internal

import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.global.model.RepayOrderItem

/**
 * 支付订单上下文 — 封装单次支付的全部商业参数与状态。
 *
 * @property gameOrderId 游戏侧订单号
 * @property productId Google Play 商品 ID
 * @property roleId 角色 ID
 * @property serverId 服务器 ID
 * @property ext 透传字段
 * @property orderType 订单类型
 * @property subOrderType 子类型
 * @property isReplenishment 是否补单模式
 * @property pendingPurchaseToken 待处理购买的 purchaseToken
 * @property orderId 支付订单号
 * @property promotion 是否促销
 */
data class BillingOrderContext(
    val gameOrderId: String,
    val productId: String,
    val roleId: String,
    val serverId: String,
    val ext: String,
    val orderType: Int,
    val subOrderType: Int,
    val isReplenishment: Boolean,
    val pendingPurchaseToken: String? = null,
    var orderId: String = "",
    var promotion: Boolean = false
) {

    companion object {
        /**
         * Null params become empty strings, so every String field is non-null. orderType and
         * subOrderType default to 0.
         */
        fun fromPaymentParams(
            params: XDGPaymentParams,
            orderType: Int = 0,
            subOrderType: Int = 0,
            isReplenishment: Boolean = false
        ) = BillingOrderContext(
            gameOrderId = params.gameOrderId ?: "",
            productId = params.productId ?: "",
            roleId = params.roleId ?: "",
            serverId = params.serverId ?: "",
            ext = params.ext ?: "",
            orderType = orderType,
            subOrderType = subOrderType,
            isReplenishment = isReplenishment,
            pendingPurchaseToken = params.pendingPurchaseToken
        )

        /**
         * Repay orders carry only productId and the existing tradeNo as orderId. Game-side fields
         * are empty, orderType is fixed at 1, and replenishment mode is off.
         */
        fun fromRepayOrder(
            repayOrder: RepayOrderItem
        ) = BillingOrderContext(
            gameOrderId = "",
            productId = repayOrder.productId,
            roleId = "",
            serverId = "",
            ext = "",
            orderType = 1,
            subOrderType = 0,
            isReplenishment = false,
            pendingPurchaseToken = null,
            orderId = repayOrder.tradeNo
        )
    }
}
