/*
 * SDK result codes grouped by area: Common in the 600xx range, Account mostly in 620xx, and
 * Payment in 630xx.
 */
package com.xd.sdk.core.constants

object ResponseCode {
    object Common {
        const val SUCCESS = 60000
        const val FAILED = 60001
        const val NOT_INIT = 60002
        const val UNAVAILABLE_SERVICE = 60030
        const val INVALID_PARAM = 60020
        const val CANCELLED = 60010
        const val NETWORK_ERROR = 60040
    }

    object Account {
        /**
         * Declared under Account but numbered 60003, inside the Common range next to NOT_INIT.
         */
        const val NOT_LOGIN = 60003
        const val TOKEN_EXPIRED = 62002
        /**
         * 当前没有可用的账号服务
         */
        const val TYPE_NOT_AVAILABLE = 62001
    }

    object Payment {
        const val INVALID_PRODUCT = 63001
        const val PROCESSING = 63002
        const val PRICE_EXCEEDED = 63003
    }
}
