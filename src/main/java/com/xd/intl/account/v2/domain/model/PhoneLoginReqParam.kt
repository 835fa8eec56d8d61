/*
 * Phone one-time-code request with number and area code; type defaults to SMS.
 */
package com.xd.intl.account.v2.domain.model

data class PhoneLoginReqParam(
    val type: String = OtpReqParam.TYPE_PHONE,
    val phoneNumber: String = "",
    val areaCode: String = ""
) : OtpReqParam
