/*
 * Holds a product id and a Long price, nested as the request's extra object.
 */
package com.xd.sdk.payment.data.dto.request

data class ThirdPartyExtraParams(
    val productId: String,
    val price: Long
)
