/*
 * Token credential whose Gson JSON keys are pinned by SerializedName; unlike the other tokens, its
 * type has no default.
 */
package com.xd.sdk.account.v2.domain.model

import com.google.gson.annotations.SerializedName

data class TapUnionToken(
    @SerializedName("type")
    val type: Int,
    @SerializedName("token")
    val token: String?,
    @SerializedName("secret")
    val secret: String?,
    @SerializedName("scope")
    val scope: String?
) : UnionToken
