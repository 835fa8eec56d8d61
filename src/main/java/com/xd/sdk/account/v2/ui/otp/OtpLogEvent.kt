/*
 * Log events of an OTP screen: page views, button clicks with type codes 5 to 8, captcha views and
 * successes per scene, and auth success or cancel.
 */
package com.xd.sdk.account.v2.ui.otp

internal sealed interface OtpLogEvent {
    object PageView : OtpLogEvent
    data class ButtonClick(val buttonType: ButtonType) : OtpLogEvent

    sealed class ButtonType(val type: Int) {
        object SendCode : ButtonType(5)
        object LogIn : ButtonType(6)
        object UserAgreement : ButtonType(7)
        object PrivacyPolicy : ButtonType(8)
    }

    data class CaptchaPageView(val scene: String) : OtpLogEvent
    data class CaptchaSuccess(val scene: String) : OtpLogEvent
    object AuthSuccess : OtpLogEvent
    object AuthCancel : OtpLogEvent
}
