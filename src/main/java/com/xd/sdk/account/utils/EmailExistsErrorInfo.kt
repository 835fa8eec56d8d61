/*
 * Holds a login type name, an email and its conflicts.
 */
package com.xd.sdk.account.utils

data class EmailExistsErrorInfo(
    val loginTypeName: String,
    val email: String,
    val conflicts: String
)
