/*
 * Holds the parameters for a channel pre-check as a Gson-serialized payload. Only region may be
 * null, and redirectUri is written under the JSON key redirect_uri.
 */
package com.xd.sdk.payment.data.dto.request

import com.google.gson.annotations.SerializedName

data class ChannelPreCheckUrlParams(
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
