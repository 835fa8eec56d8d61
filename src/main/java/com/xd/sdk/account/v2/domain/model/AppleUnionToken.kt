/*
 * Apple login credential holding a token and code, with the type defaulting to
 * LoginEntryType.APPLE.
 */
package com.xd.sdk.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

data class AppleUnionToken(
    val type: Int = LoginEntryType.APPLE.type,
    val token: String?,
    val code: String?
) : UnionToken
