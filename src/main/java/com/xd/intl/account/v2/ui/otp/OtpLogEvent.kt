/*
 * Lists the analytics events an OTP screen can log: a page view, button clicks tagged with an
 * integer button code, and captcha views and successes keyed by scene.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface OtpLogEvent {

    object PageView : OtpLogEvent

    /**
     * Each button maps to a fixed integer code from 5 to 8.
     */
    sealed class ButtonType(val type: Int) {
        object SendCode : ButtonType(5)
        object LogIn : ButtonType(6)
        object UserAgreement : ButtonType(7)
        object PrivacyPolicy : ButtonType(8)
    }

    data class ButtonClick(val buttonType: ButtonType) : OtpLogEvent

    data class CaptchaPageView(
        val scene: String,
    ) : OtpLogEvent

    data class CaptchaSuccess(
        val scene: String,
    ) : OtpLogEvent
}
