/*
 * String constants that name services and their methods. Most services appear as a pair of a short
 * simple name and a fully qualified class name, while the method constants are bare method-name
 * strings. Being plain text, these values are not checked by the compiler against any class, so
 * renaming a class or method elsewhere leaves a stale string here unnoticed.
 */
package com.xd.sdk.core.constants

object IscConstants {

    /**
     * The push entries use SERVICE_ and METHOD_ prefixes instead of the ISC_ prefix used below;
     * METHOD_REGISTER_PUSH and METHOD_INIT are method names, not services.
     */
    const val SERVICE_SIMPLE_NAME_PUSH = "XDPush" // 推送服务的简单名称

    const val SERVICE_NAME_PUSH = "com.xd.sdk.push.isc.IscPushService" // 推送服务的名称

    const val METHOD_REGISTER_PUSH = "registerPush"  // 注册推送的方法名称

    const val METHOD_INIT = "init"  // 推送pushSdk的init方法

    // 账号服务对应的简单名称
    const val ISC_ACCOUNT_SERVICE_SIMPLE_NAME = "XDAccount"

    // 账号服务的类名称
    const val ISC_ACCOUNT_CLASS_NAME = "com.xd.sdk.account.isc.IscXDAccountService"

    // 第三方登陆服务的简单名称
    const val ISC_THIRD_LOGIN_SERVICE_SIMPLE_NAME = "XDThirdLogin"

    // 第三方登陆服务的类名
    const val ISC_THIRD_LOGIN_CLASS_NAME = "com.xd.third.login.isc.IscThirdLoginService"

    // 第三方登陆服务的简单名称
    const val ISC_THIRD_LOGIN_CN_SERVICE_SIMPLE_NAME = "XDThirdLoginCN"

    // 第三方登陆服务的类名
    const val ISC_THIRD_LOGIN_CN_CLASS_NAME = "com.xd.third.logincn.isc.IscThirdLoginCNService"

    // 支付服务的简单名称
    const val ISC_PAYMENT_SERVICE_SIMPLE_NAME = "XDPayment"

    // 支付服务的类名
    const val ISC_PAYMENT_CLASS_NAME = "com.xd.sdk.payment.isc.IscXDPaymentService"

    /**
     * Simple name and class name for the global payment service; unlike most class names here,
     * this one has no Service suffix.
     */
    const val ISC_PAYMENT_GLOBAL_SERVICE_SIMPLE_NAME = "XDPaymentGlobal"
    const val ISC_PAYMENT_GLOBAL_CLASS_NAME = "com.xd.sdk.payment.global.isc.IscPaymentGlobal"

    /**
     * Same pairing for the CN payment service, again without a Service suffix on the class name.
     */
    const val ISC_PAYMENT_CN_SERVICE_SIMPLE_NAME = "XDPaymentCN"
    const val ISC_PAYMENT_CN_CLASS_NAME = "com.xd.sdk.payment.cn.isc.IscPaymentCN"

    // 检查退款状态（带UI）的方法名
    const val ISC_CHECK_REFUND_STATUS_WITH_UI_METHOD_NAME = "checkRefundStatusWithUI"

    // 检查未完成交易并上传的方法名
    const val ISC_CHECK_INCOMPLETE_TRANSACTION_4_UPLOAD_METHOD_NAME =
        "checkIncompleteTransaction4Upload"

    // 分享服务的简单名称
    const val ISC_SHARING_SERVICE_SIMPLE_NAME = "XDSharing"

    // 分享服务的类名
    const val ISC_SHARING_CLASS_NAME = "com.xd.sdk.sharing.isc.IscSharingService"

    // 分享服务提供Web功能的方法名
    const val ISC_SHARING_METHOD_GET_WEB_FUNCTIONS = "providerWebFunctions"

    //第三方埋点服务
    const val ISC_THIRD_TRACK_SERVICE_SIMPLE_NAME = "XDThirdTrack"

    // 第三方埋点服务的类名
    const val ISC_THIRD_TRACK_CLASS_NAME = "com.xd.thrid.track.isc.IscThirdTrackService"
    /**
     * Simple name and class name for the common bridge service, whose class sits under the common
     * package rather than a feature package.
     */
    const val ISC_BRIDGE_COMMON_SERVICE_SIMPLE_NAME = "XDBridgeCommon"
    const val ISC_BRIDGE_COMMON_CLASS_NAME = "com.xd.sdk.common.isc.IscBridgeCommonService"

    // 阿里云一键登陆检查环境是否可用的方法
    const val ISC_ALI_PHONE_AUTH_ENV_AVAILABLE_METHOD_NAME = "isEnvAvailable"

    // 阿里云一键登陆开始登录的方法
    const val ISC_START_ALI_ONE_KEY_SIGN_IN_METHOD_NAME = "startAliOneKeySignIn"
}
