/*
 * Email one-time-code request whose default type equals OtpReqParam.TYPE_EMAIL.
 */
package com.xd.sdk.account.v2.domain.model

data class EmailLoginReqParam(
    val type: String = "EMAIL",
    val email: String = ""
) : OtpReqParam
