/*
 * Sealed set of states an OTP screen renders; each case is a data class holding just the payload
 * its branch needs, so a when over OtpViewState can be exhaustive without an else branch.
 */
package com.xd.sdk.account.v2.ui.otp

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError

/**
 * Otp界面状态
 */
sealed interface OtpViewState {

    /**
     * One case covers both showing and hiding progress, chosen by isLoading.
     */
    data class Loading(val isLoading: Boolean) : OtpViewState

    data class ShowAccountErrorTips(val message: String) : OtpViewState

    data class ShowCodeErrorTips(val message: String) : OtpViewState

    data class ShowRiskView(val captchaScene: String) : OtpViewState

    data class ShowCountDownTimer(val codeSendResult: CodeSendResult) : OtpViewState

    data class BindProcessResult(val bindStatusBean: BindStatusBean) : OtpViewState

    data class EmailConflictError(val networkError: NetworkError) : OtpViewState

    data class ShowToastMessage(val message: String) : OtpViewState

    data class UnionLoginSuccess(val accessToken: XDAccessToken) : OtpViewState
}
