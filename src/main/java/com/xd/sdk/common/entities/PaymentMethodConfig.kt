/*
 * Pairs a channel type code with a weight and a recommended flag.
 */
package com.xd.sdk.common.entities

data class PaymentMethodConfig(
    val isRecommend: Boolean,
    val weight: Int,
    val channelType: Int
)
