/*
 * Email login credential: token and secret, tagged with the email entry type.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.intl.common.entities.LoginEntryType

data class EmailUnionToken(
    val type: Int = LoginEntryType.EMAIL.type, val token: String?, val secret: String?
) : UnionToken
