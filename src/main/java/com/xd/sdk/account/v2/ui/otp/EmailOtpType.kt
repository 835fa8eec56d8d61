/*
 * Kinds of email OTP flow: login, binding, or unbinding a given account.
 */
package com.xd.sdk.account.v2.ui.otp

internal sealed interface EmailOtpType : OtpType {

    object Login : EmailOtpType
    object Binding : EmailOtpType

    data class Unbinding(val account: String) : EmailOtpType
}
