package com.xd.sdk.account.entity

/**
 * 执行手机验证 请求参数
 *
 */
data class VerificationReqParam(
  val phoneNumber: String,
  val areaCode: String
)
