/*
 * Email login credential pairing a token and secret, with the type defaulting to EMAIL.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class EmailUnionToken(
    val type: Int = LoginEntryType.EMAIL.type,
    val token: String?,
    val secret: String?
) : UnionToken
