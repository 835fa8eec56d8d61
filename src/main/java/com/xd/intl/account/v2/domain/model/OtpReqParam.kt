/*
 * Marker type for one-time-code request parameters, holding the channel type constants.
 */
package com.xd.intl.account.v2.domain.model

/**
 * 登录或注册的验证码方式
 */
interface OtpReqParam {
    companion object {
        const val TYPE_PHONE = "SMS"
        const val TYPE_EMAIL = "EMAIL"
    }
}
