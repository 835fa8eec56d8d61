/*
 * Holds the reply to a code send request: its status text and the resend interval.
 */
package com.xd.intl.account.bean

data class CodeSendResult(
    // 验证码发送结果
    val sendStatus: String?,
    // 下次允许获取验证码的时间间隔
    val resendTime: Int
)
