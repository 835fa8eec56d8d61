/*
 * Actions of an OTP flow, each with its data: a code request with an optional sig, a login or bind
 * carrying a UnionToken, an unbind, or an unbind-code request.
 */
package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken

internal sealed interface OtpAction {
    data class SendCode(val otpReqParam: OtpReqParam, val sig: String? = null) : OtpAction
    data class LogIn(val unionToken: UnionToken) : OtpAction
    data class Bind(val unionToken: UnionToken) : OtpAction
    data class Unbind(val unbindTypeBean: UnbindTypeBean) : OtpAction
    data class SendCode4Unbind(val otpReqParam: OtpReqParam, val sig: String? = null) : OtpAction
}
