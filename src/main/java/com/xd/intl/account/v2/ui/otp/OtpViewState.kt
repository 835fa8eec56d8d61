/*
 * Lists the states an OTP screen can be asked to show: a loading toggle, a captcha prompt for a
 * scene, toast and field error messages, a countdown after a code is sent, login success with a
 * token, a bind or unbind result, and an email conflict carrying its network error. Because the
 * interface is sealed, a `when` over these states can be exhaustive.
 */
package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.net.NetworkError

sealed interface OtpViewState {
    data class Loading(val isLoading: Boolean) : OtpViewState

    /**
     * The scene string picks which captcha check to run.
     */
    data class ShowRiskView(val captchaScene: String) : OtpViewState

    data class ShowToastMessage(val message: String) : OtpViewState

    data class ShowAccountErrorTips(val message: String) : OtpViewState

    data class ShowCodeErrorTips(val message: String) : OtpViewState

    data class ShowCountDownTimer(val codeSendResult: CodeSendResult) : OtpViewState

    /**
     * 登录成功
     */
    data class UnionLoginSuccess(val accessToken: XDAccessToken) : OtpViewState

    /**
     * 绑定或解绑
     */
    data class BindProcessResult(val bindStatusBean: BindStatusBean) : OtpViewState

    data class EmailConflictError(val networkError: NetworkError) : OtpViewState
}
