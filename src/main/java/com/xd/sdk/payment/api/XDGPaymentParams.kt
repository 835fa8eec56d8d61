/*
 * Payment request parameters built through the nested Builder, whose build step turns every
 * missing string into an empty one, so the resulting object never holds null. Callers start with
 * newBuilder, chain setters that return the same builder, and then call build. An absent or empty
 * game order id is replaced by a random UUID.
 */
package com.xd.sdk.payment.api

import java.util.UUID

/**
 * @file XDGPaymentParams.kt
 * @brief 支付参数类
 *
 * 设置支付参数的类
 */
class XDGPaymentParams private constructor(
    val gameOrderId: String = "",
    val productId: String = "",
    val roleId: String = "",
    val serverId: String = "",
    val ext: String = "",
    val pendingPurchaseToken: String = "") {
    /**
     * The internal constructor means callers outside this module go through newBuilder.
     */
    class Builder internal constructor() {
        private var gameOrderId: String? = null
        private var productId: String? = null
        private var productName: String? = null
        private var payAmount = 0.0
        private var roleId: String? = null
        private var serverId: String? = null
        private var ext: String? = null
        private var pendingPurchaseToken: String? = null

        /**
         * 设置外部订单号
         */
        fun setGameOrderId(gameOrderId: String?): Builder {
            this.gameOrderId = gameOrderId
            return this
        }

        /**
         * 设置商品ID
         */
        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        /**
         * 设置商品名称
         */
        fun setProductName(productName: String?): Builder {
            this.productName = productName
            return this
        }

        /**
         * 设置支付金额
         */
        fun setPayAmount(payAmount: Double): Builder {
            this.payAmount = payAmount
            return this
        }

        /**
         * 设置游戏角色ID，用于用户区分游戏的不同角色
         *
         * @param roleId 游戏角色ID
         * @return Builder
         */
        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        /**
         * 设置游戏服务器ID，用于区分不同的服务器区服
         *
         * @param serverId 游戏服务器ID
         * @return Builder
         */
        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        /**
         * 设置扩展字段
         *
         * @param ext 游戏自定义的扩展字段
         * @return Builder
         */
        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        /**
         * 设置未完成交易的唯一标识符
         *
         * @param pendingPurchaseToken 未完成支付的唯一标识符
         * @return Builder
         */
        fun setPendingPurchaseToken(pendingPurchaseToken: String?): Builder {
            this.pendingPurchaseToken = pendingPurchaseToken
            return this
        }

        /**
         * Each call reads the builder's current values into a new instance, so building twice
         * without an order id gives two different random ids.
         */
        fun build(): XDGPaymentParams {
            // 未设置订单号时生成随机订单号
            val realGameOrderId = if (!gameOrderId.isNullOrEmpty()) {
                // The empty-string fallback only satisfies the compiler, because a mutable
                // property cannot be smart-cast; the check above already rules out null here.
                gameOrderId ?: ""
            } else {
                // Example: with gameOrderId unset or set to an empty string, the order id becomes
                // a 36-character UUID string in the standard hyphenated form.
                UUID.randomUUID().toString()
            }
            // Fields not set on the builder, such as roleId, arrive here as null and are stored as
            // empty strings.
            return XDGPaymentParams(
                realGameOrderId,
                productId ?: "",
                roleId ?: "",
                serverId ?: "",
                ext ?: "",
                pendingPurchaseToken ?: ""
            )
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
