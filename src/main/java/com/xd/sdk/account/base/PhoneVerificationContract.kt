package com.xd.sdk.account.base

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser

/**
 * Default arguments on the presenter methods (countryCode, areaCode, isBind) are set only here.
 * Kotlin forbids overrides from redeclaring them, so implementations inherit these defaults.
 */
interface PhoneVerificationContract {
    /**
     * 短信验证界面
     */
    interface PhoneVerificationView {

        fun showPhoneNumberFormatErrorTips(msg: String)

        fun showVerificationErrorTips(msg: String)

        fun showToast(msg: String)

        /**
         * status is nullable, so the code-entry step must still render when no send result is
         * available.
         */
        fun showStepInputVerificationCodeView(status: CodeSendResult?)

        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        fun showStepWebRiskView()

        /**
         * 登录请求结果回调
         *
         * @param userInfo 登录成功的用户信息
         * @param error 登录失败错误信息
         */
        fun sendSignInResult(userInfo: XDGUser?, error: XDGError?)

        /**
         * 绑定/解绑结果回调
         *
         * @param status 绑定/解绑成功信息
         * @param error 绑定/解绑失败信息
         */
        fun onBindProcessResultCall(status: BindStatusBean?, error: XDGError?)


        /**
         * 显示加载动画
         */
        fun showLoading()

        /**
         * 隐藏加载动画
         */
        fun hideLoading()
    }

    /**
     * 短信验证逻辑处理
     */
    interface PhoneVerificationPresenter {
        /**
         *
         * @param phoneNum 电话号码
         * @param countryCode 国码
         * @param securityData 风控验证签名
         * @param isBindProcess 是否是绑定流程
         */
        fun sendCode4LoginOrBindProcess(phoneNum: String, countryCode:String? = null, securityData:String? = null, isBindProcess: Boolean = false)

        fun checkVerifyCode4LoginProcess(phoneVerificationInfo: SignInToken)

        /**
         * The same SignInToken check serves both flows. isBind true selects binding and false
         * selects unbinding.
         */
        fun checkVerifyCode4BindOrUnbindProcess(
            phoneVerificationInfo: SignInToken,
            isBind: Boolean
        )

        /**
         * 解绑
         *
         * @param countryCode 国码
         * @param securityData 风控验证签名
         */
        fun sendCode4UnbindProcess(countryCode:String? = null, securityData:String? = null)
    }
}
