/*
 * Steam login credential: token plus grant type, tagged with Steam's entry type.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class SteamUnionToken(
    val type: Int = LoginEntryType.STEAM.type, val token: String?, val grantType: String?
) : UnionToken
