/*
 * Phone login credential with token and secret; subType defaults to "text" when not given.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class PhoneUnionToken(
    val type: Int = LoginEntryType.PHONE.type,
    val token: String?,
    val secret: String?,
    val subType: String = "text"
) : UnionToken
