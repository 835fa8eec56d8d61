/*
 * Tap login credential; type has no default, so callers must always supply it.
 */
package com.xd.intl.account.v2.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The Gson keys are fixed by annotation, so renaming a property leaves the JSON unchanged.
 */
data class TapUnionToken(
    @SerializedName("type")
    val type: Int, @SerializedName("token")
    val token: String?, @SerializedName("secret")
    val secret: String?, @SerializedName("scope") val scope: String?
) : UnionToken
