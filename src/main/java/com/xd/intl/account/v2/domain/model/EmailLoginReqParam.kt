/*
 * Email one-time-code request; type defaults to the email channel constant.
 */
package com.xd.intl.account.v2.domain.model

data class EmailLoginReqParam(
    val type: String = OtpReqParam.TYPE_EMAIL,
    val email: String = ""
) : OtpReqParam
