/*
 * Actions for the OTP flow: requesting a code for general use or for unbinding, then logging in,
 * binding or unbinding with the result.
 */
package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken

sealed interface OtpAction {
    // 获取验证码
    data class SendCode(
        val otpReqParam: OtpReqParam,
        val sig: String? = null,
    ) : OtpAction
    // 为解绑发起获取验证码
    data class SendCode4Unbind(
        val otpReqParam: OtpReqParam,
        val sig: String? = null
    ) : OtpAction
    // 登录
    data class LogIn(val unionToken: UnionToken) : OtpAction
    // 绑定
    data class Bind(val unionToken: UnionToken) : OtpAction
    // 解绑
    data class Unbind(val unbindTypeBean: UnbindTypeBean) : OtpAction
}
