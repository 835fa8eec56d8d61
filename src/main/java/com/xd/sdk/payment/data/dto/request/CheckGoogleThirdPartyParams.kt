/*
 * Groups country, currency, product and role fields with nested URL and extra objects into one
 * Google third-party check request.
 */
package com.xd.sdk.payment.data.dto.request

data class CheckGoogleThirdPartyParams(
    val countryCode: String,
    val currency: String,
    val productSkuCode: String,
    val roleId: String,
    val serverId: String,
    val urlParams: ThirdPartyUrlParams,
    val extra: ThirdPartyExtraParams
)
