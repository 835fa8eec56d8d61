/*
 * Collects Int error codes as compile-time constants so they can be compared directly or used as
 * when branch labels. Most are five-digit business codes grouped by meaning. 401 marks
 * unauthorized or expired authorization. 1028 and 1029 cover an HTTP code error and a bad network.
 */
package com.xd.intl.common.constants

/**
 * FREQUENT_REQUEST_ERROR_CODE and ERROR_CODE_FREQUENT_SIGN_IN both hold 42900, so a check against
 * either matches the same responses. Only ERROR_CODE_FREQUENT_REQUEST (42901) stands for frequent
 * requests not tied to sign-in. Before adding a code, look for an existing constant with the same
 * value.
 */
object NetConstants {

    /**
     * 邮箱未验证
     */
    const val UNVERIFIED_EMAIL_ERROR_CODE = 40021
    /**
     * 邮箱已经存在
     */
    const val EMAIL_EXISTS_ERROR_CODE = 40902
    /**
     * 账号已经存在，重复登录
     */
    const val MULTIPLE_ACCOUNTS_EMAIL_ERROR_CODE = 40901
    /**
     * 足量方式不允许在非安全的设备(手机)上发起
     */
    const val UNSAFE_DEVICES_4_SIGN_IN_ERROR_CODE = 40101


    // --------------------  账号模块

    /**
     * 未授权或者授权过期错误 error_code
     */
    const val UNAUTHORIZED_ERROR_CODE = 401

    /** Http代码错误 */
    const val NET_UNKNOWN_ERROR_CODE = 1028
    /**
     * 坏的网络错误 code
     */
    const val BAD_NETWORK_ERROR_CODE = 1029

    /**
     * code40040
     * 国家屏蔽错误code
     */
    const val BLOCK_TIPS_ERROR_CODE = 40040


    /**
     * code42900
     * 频繁请求
     */
    const val FREQUENT_REQUEST_ERROR_CODE = 42900
    /**
     * code42902
     * 防沉迷限制额度
     */
    const val ANTI_ADDICTION_PAY_LIMIT_BIZ_CODE = 42902

    /** 没有进行实名认证的用户code */
    const val ANTI_ADDICTION_NO_REAL_NAME = 40023

    /** 客户端发起实名认证时的错误码 */
    const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022
    /** 客户端发起实名认证时的错误码 */
    const val ERROR_CODE_PHONE_VERIFY_ERROR = 40114

    /** 频繁申请标识码错误码 */
    const val ERROR_CODE_FREQUENT_CODE_SEND = 40033
    /** 邮箱不符合规则时的错误码 */
    const val ERROR_CODE_EMAIL_FORMAT_ERROR = 40031
    /** 邮箱验证码不正确时的错误码 */
    const val ERROR_CODE_EMAIL_VERIFY_ERROR = 40032
    /** 错误码：频繁登录 */
    const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
    /** 错误码：频繁请求，且不见得和登录相关 */
    const val ERROR_CODE_FREQUENT_REQUEST = 42901
    /** 错误的滑动验证码 */
    const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
    /** 错误的风险账号 */
    const val ERROR_CODE_RISK_ACCOUNT = 40024

    /**
     * code 40108
     * 不安全的注销提交
     */
    const val UNSAFE_DEVICES_4_CANCELLATION_ERROR_CODE = 40108
    /**
     * code 40107
     * 重复注销提交
     */
    const val DUPLICATE_CANCELLATION_SUBMIT_ERROR_CODE = 40107
    /**
     * code 40109
     * 没找到对应的注销账号
     */
    const val IDENTIFY_CONFLICT_ERROR_CODE = 40109
    /**
     * code 40311
     * cancellation CANCELLATION_COOLING_OFF_PERIOD
     * 在冷静期内
     */
    const val CANCELLATION_COOLING_OFF_PERIOD_ERROR_CODE = 40311
    /**
     * code 40312
     * cancellation UNREAL_NAME
     * 未经实名认证账号
     */
    const val UNREAL_NAME_ERROR_CODE = 40312

    // --------------------  账号模块
}
