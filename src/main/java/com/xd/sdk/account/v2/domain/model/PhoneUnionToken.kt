/*
 * Phone login credential with token and secret, and a subType that defaults to "text".
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class PhoneUnionToken(
    val type: Int = LoginEntryType.PHONE.type,
    val token: String?,
    val secret: String?,
    val subType: String = "text"
) : UnionToken
