/*
 * Defines how a phone verification presenter and its view work together. The presenter sends SMS
 * codes and checks the entered code for login, bind or unbind. The view shows loading, tips and
 * the current step, and receives the final sign-in or bind result.
 */
package com.xd.intl.account.base

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser

interface PhoneVerificationContract {
    interface PhoneVerificationPresenter {
        /**
         * With isBindProcess left false the code is sent for login; areaCode and sig default to
         * null.
         */
        fun sendCode4LoginOrBindProcess(
            phoneNumber: String,
            areaCode: String? = null,
            sig: String? = null,
            isBindProcess: Boolean = false
        )


        fun checkVerifyCode4LoginProcess(
            phoneSignInToken: SignInToken,
        )


        /**
         * isBind picks between the bind check and the unbind check.
         */
        fun checkVerifyCode4BindOrUnbindProcess(
            phoneSignInToken: SignInToken,
            isBind: Boolean
        )

        /**
         * 解绑的发送验证码流程不需要传递手机号码，只需要传递areaCode
         */
        fun sendCode4UnbindProcess(areaCode: String? = null, sig: String? = null)
    }

    interface PhoneVerificationView {
        fun showLoading()

        fun hideLoading()

        fun showToast(msg: String)

        fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?)

        fun showPhoneNumberFormatErrorTips(errorMsg: String)

        fun showVerificationErrorTips(errorMsg: String)

        fun showStepWebRiskView()

        fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?)

        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        /**
         * Reports a bind or unbind outcome; either argument may be null.
         */
        fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?)
    }
}
