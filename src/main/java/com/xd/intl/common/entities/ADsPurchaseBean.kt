/*
 * Immutable value record of one purchase: content, quantity, payment channel, currency, amount and
 * success flag.
 */
package com.xd.intl.common.entities

data class ADsPurchaseBean(
    val contentType: String,
    val contentName: String,
    val contentID: String,
    val contentNum: Int,
    val paymentChannel: String,
    val currency: String,
    val isSuccess: Boolean,
    val currencyAmount: Int,
)
