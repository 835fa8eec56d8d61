/*
 * Steam login credential carrying a token and grant type, with the type defaulting to STEAM.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class SteamUnionToken(
    val type: Int = LoginEntryType.STEAM.type,
    val token: String?,
    val grantType: String?
) : UnionToken
