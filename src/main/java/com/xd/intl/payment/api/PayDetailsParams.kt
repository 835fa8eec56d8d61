/*
 * Holds the order details for a payment as read-only properties, built through a fluent Builder
 * obtained from newBuilder(). Each setter stores one value and returns the same builder, and
 * build() passes its current values through the private secondary constructor. Any string left
 * unset stays null, and an unset payAmount stays 0.0.
 */
package com.xd.intl.payment.api

import java.io.Serializable
import kotlin.jvm.JvmStatic

class PayDetailsParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val productName: String?,
    val payAmount: Double,
    val roleId: String?,
    val serverId: String?,
    val ext: String?
) : Serializable {

    /**
     * A builder can be reused: calling build() again after more setter calls gives a new instance
     * with the changed values, while earlier instances keep theirs.
     */
    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        /**
         * No range check is made, so a builder without setPayAmount yields an amount of zero.
         */
        internal var payAmount = 0.0
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        fun build(): PayDetailsParams {
            return PayDetailsParams(this)
        }

        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        fun setGameOrderId(orderId: String?): Builder {
            gameOrderId = orderId
            return this
        }

        fun setPayAmount(payAmount: Double): Builder {
            this.payAmount = payAmount
            return this
        }

        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        fun setProductName(productName: String?): Builder {
            this.productName = productName
            return this
        }

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write PayDetailsParams.newBuilder() without going through
         * Companion.
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Copies the builder fields into the primary constructor in order, so a new field must be
     * added to the builder, to this call and to the primary constructor.
     */
    private constructor(builder: Builder) : this(
        builder.gameOrderId,
        builder.productId,
        builder.productName,
        builder.payAmount,
        builder.roleId,
        builder.serverId,
        builder.ext
    )
}
