/*
 * Pairs a phone number with its area code; both are required and non-null.
 */
package com.xd.intl.account.entity

data class VerificationReqParam(
    val phoneNumber: String,
    val areaCode: String
)
