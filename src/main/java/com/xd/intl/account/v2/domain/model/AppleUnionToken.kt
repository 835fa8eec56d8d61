/*
 * Apple login credential: token and code, tagged with Apple's entry type.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class AppleUnionToken(
    val type: Int = LoginEntryType.APPLE.type, val token: String?, val code: String?
) : UnionToken
