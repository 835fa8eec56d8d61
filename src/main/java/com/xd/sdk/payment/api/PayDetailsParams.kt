/*
 * Immutable, serializable record of one order's details, assembled through the nested Builder.
 * Callers get a builder from newBuilder, chain setters that each return the same builder, and call
 * build to copy the current values into a new instance. build performs no checks, so unset strings
 * stay null and an unset amount stays 0.0.
 */
package com.xd.sdk.payment.api

import java.io.Serializable

/**
 * @file PayDetailsParams.kt
 * @brief 支付参数类
 *
 * @see XDGPaymentParams
 */
class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?,
) : Serializable {
    /**
     * The constructor is internal, so code outside this module can obtain a builder only through
     * newBuilder.
     */
    class Builder internal constructor() {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        /**
         * Stays 0.0 unless setPayAmount is called, and any Double passed in, including a negative
         * one, is stored as is.
         */
        internal var payAmount = 0.0
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        /**
         * 设置游戏订单号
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
         * 设置角色ID
         */
        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        /**
         * 设置服务器ID
         */
        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        /**
         * 设置扩展字段
         *
         * @return Builder
         */
        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        /**
         * Creates a fresh instance on every call, so one builder can be changed and built again
         * without affecting results already built.
         */
        fun build(): PayDetailsParams {
            val details = PayDetailsParams(
                gameOrderId,
                productId,
                productName,
                payAmount,
                roleId,
                serverId,
                ext
            )
            return details
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
