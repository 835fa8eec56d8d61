/*
 * Integer codes for network failures and server business errors. Most are five-digit values; 401
 * and the four-digit 1028 and 1029 stand apart from that pattern. Two names share the value 42900.
 */
package com.xd.sdk.core.constants

object NetConstants {

    // 拦截提示错误码
    const val BLOCK_TIPS_ERROR_CODE = 40040

    // 未授权错误码
    const val UNAUTHORIZED_ERROR_CODE = 401

    // 未知错误码
    const val NET_UNKNOWN_ERROR_CODE = 1028

    // 网络错误码
    const val BAD_NETWORK_ERROR_CODE = 1029

    // 频率请求码
    const val FREQUENT_REQUEST_ERROR_CODE = 42900

    // 未实名
    const val UNREAL_NAME_ERROR_CODE = 40312

    // 重复注销提交
    const val DUPLICATE_CANCELLATION_SUBMIT_ERROR_CODE = 40107

    // 身份冲突
    const val IDENTIFY_CONFLICT_ERROR_CODE = 40109

    // 注销不安全环境
    const val UNSAFE_DEVICES_4_CANCELLATION_ERROR_CODE = 40108

    // 未通过实名认证
    const val ANTI_ADDICTION_NO_REAL_NAME = 40023

    // 未验证的邮箱
    const val UNVERIFIED_EMAIL_ERROR_CODE = 40021

    // 登录不安全环境
    const val UNSAFE_DEVICES_4_SIGN_IN_ERROR_CODE = 40101

    // 登录频率过高
    const val ERROR_CODE_FREQUENT_SIGN_IN = 42900

    // 频繁请求接口
    const val ERROR_CODE_FREQUENT_REQUEST = 42901

    // 手机号格式错误
    const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022

    // 手机号验证码错误
    const val ERROR_CODE_PHONE_VERIFY_ERROR = 40114

    // 邮箱格式错误
    const val ERROR_CODE_EMAIL_FORMAT_ERROR = 40031

    // 邮箱验证码错误
    const val ERROR_CODE_EMAIL_VERIFY_ERROR = 40032

    // 邮箱验证码发送频繁
    const val ERROR_CODE_FREQUENT_CODE_SEND = 40033

    // 滑动验证码验证异常
    const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025

    // 风险账号
    const val ERROR_CODE_RISK_ACCOUNT = 40024

    // 冷静期
    const val CANCELLATION_COOLING_OFF_PERIOD_ERROR_CODE = 40311

    // 支付次数限制
    const val ANTI_ADDICTION_PAY_LIMIT_BIZ_CODE = 42902

    // 邮箱已经存在
    const val EMAIL_EXISTS_ERROR_CODE = 40902

    // 多账号邮箱是否已存在
    const val MULTIPLE_ACCOUNTS_EMAIL_ERROR_CODE = 40901
}
