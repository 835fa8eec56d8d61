/*
 * Phone one-time-code request with number and area code, whose default type matches TYPE_PHONE.
 */
package com.xd.sdk.account.v2.domain.model

data class PhoneLoginReqParam(
    val type: String = "SMS",
    val phoneNumber: String = "",
    val areaCode: String = ""
) : OtpReqParam
