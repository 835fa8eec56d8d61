/*
 * Extra pre-check payload that pairs a product ID with a Long price.
 */
package com.xd.sdk.payment.data.dto.request

data class ChannelPreCheckExtraParams(

    val productId: String,

    val price: Long,
)
