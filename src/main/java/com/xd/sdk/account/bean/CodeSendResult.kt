package com.xd.sdk.account.bean

/**
 * 发送验证码结果
 *
 */
data class CodeSendResult(
  val sendStatus: String?,
  val resendTime: Int
)
