/*
 * Common marker interface for OTP flow kinds, which EmailOtpType implements.
 */
package com.xd.sdk.account.v2.ui.otp

sealed interface OtpType {
}
