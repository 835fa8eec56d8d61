/*
 * Holds one nullable URL returned for third-party payment configuration on Google.
 */
package com.xd.sdk.payment.data.dto.response

data class GoogleThirdPartyConfig(
    /**
     * Google 第三方支付配置地址
     */
    val url: String?
)
