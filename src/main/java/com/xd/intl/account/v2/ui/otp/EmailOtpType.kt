/*
 * Email OTP purposes; only Unbinding carries the old account.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface EmailOtpType : OtpType {
    // 邮箱登录
    object Login : EmailOtpType
    // 绑定新邮箱
    object Binding : EmailOtpType
    // 需要解绑的老邮箱
    data class Unbinding(val account: String): EmailOtpType
}
