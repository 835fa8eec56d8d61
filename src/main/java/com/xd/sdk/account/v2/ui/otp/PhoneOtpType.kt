/*
 * Sealed phone OTP variants; only Unbinding carries an account.
 */
package com.xd.sdk.account.v2.ui.otp

sealed interface PhoneOtpType : OtpType {

    object Login : PhoneOtpType

    object Binding : PhoneOtpType

    data class Unbinding(val account: String) : PhoneOtpType
}
