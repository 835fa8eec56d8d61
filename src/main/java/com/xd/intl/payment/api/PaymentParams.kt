/*
 * Holds the game order, product, role, server and extra strings used to start a payment, and is
 * assembled with a fluent Builder from newBuilder(). Each setter records one value and returns the
 * same builder. Unset fields arrive as null. Unlike PayDetailsParams, it has no name or amount and
 * is not Serializable.
 */
package com.xd.intl.payment.api

import kotlin.jvm.JvmStatic

class PaymentParams private constructor(
    val gameOrderId: String?,
    val productId: String?,
    val roleId: String?,
    val serverId: String?,
    val ext: String?
) {

    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

        fun build(): PaymentParams {
            // Arguments are passed by position, and all of them are String?, so reordering the
            // constructor parameters would swap values without a compile error.
            return PaymentParams(gameOrderId, productId, roleId, serverId, ext)
        }

        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        fun setGameOrderId(orderId: String?): Builder {
            this.gameOrderId = orderId
            return this
        }

        fun setProductId(productId: String?): Builder {
            this.productId = productId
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
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

}
