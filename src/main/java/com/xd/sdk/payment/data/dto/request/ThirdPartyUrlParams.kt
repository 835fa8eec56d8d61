/*
 * Has the same fields as ChannelPreCheckUrlParams and is nested as urlParams in
 * CheckGoogleThirdPartyParams. Gson writes redirectUri as redirect_uri.
 */
package com.xd.sdk.payment.data.dto.request

import com.google.gson.annotations.SerializedName

data class ThirdPartyUrlParams(
    val orderId: String,
    val extras: String,
    val region: String?,
    val appId: String,
    val lang: String,
    val eventSessionId: String,
    val sdkVer: String,
    val platform: String,
    val wxApp: String,
    @SerializedName("redirect_uri")
    val redirectUri: String,
    val env: String
)
