/*
 * Keeps, as plain strings, fully qualified class names of service implementations, each paired
 * with a short service name, plus the method names called on those services. A string gets no
 * compile-time check, so each value must be updated by hand if the class or method it names is
 * renamed or moved.
 */
package com.xd.intl.common.constants

object IscConstants {

    /**
     * Each class-name constant is paired with the simple-name constant on the line after it. The
     * push pair below declares its simple name first.
     */
    const val ISC_ACCOUNT_CLASS_NAME = "com.xd.intl.account.IscXDAccountService"
    const val ISC_ACCOUNT_SERVICE_SIMPLE_NAME = "XDAccount"

    const val ISC_PAYMENT_CLASS_NAME = "com.xd.intl.payment.IscXDPaymentService"
    const val ISC_PAYMENT_SERVICE_SIMPLE_NAME = "XDPayment"

    const val ISC_SHARE_CN_CLASS_NAME = "com.xd.share.cn.isc.IscXDShareService"
    const val ISC_SHARE_CN_SERVICE_SIMPLE_NAME = "XDShare"

    const val ISC_THIRD_LOGIN_CN_CLASS_NAME = "com.xd.third.logincn.isc.IscThirdLoginCNService"
    const val ISC_THIRD_LOGIN_CN_SERVICE_SIMPLE_NAME = "XDThirdLoginCN"

    const val ISC_THIRD_LOGIN_CLASS_NAME = "com.xd.third.login.isc.IscThirdLoginService"
    const val ISC_THIRD_LOGIN_SERVICE_SIMPLE_NAME = "XDThirdLogin"

    const val ISC_THIRD_TRACK_CLASS_NAME = "com.xd.thrid.track.isc.IscThirdTrackService"
    const val ISC_THIRD_TRACK_SERVICE_SIMPLE_NAME = "XDThirdTrack"

    const val SERVICE_SIMPLE_NAME_PUSH = "XDPush"
    const val SERVICE_NAME_PUSH = "com.xd.sdk.push.isc.IscPushService"

    /**
     * Method-name strings must equal the declared method name exactly, including case.
     */
    const val METHOD_REGISTER_PUSH = "registerPush"


    const val METHOD_INIT = "init"

    /**
     * 调用支付检查退款的方法名称
     */
    const val ISC_CHECK_REFUND_STATUS_WITH_UI_METHOD_NAME = "checkRefundStatusWithUI"

    /**
     * 支付上传上个订单的检查是否完整的方法名称
     */
    const val ISC_CHECK_INCOMPLETE_TRANSACTION_4_UPLOAD_METHOD_NAME = "checkIncompleteTransaction4Upload"

    /**
     * 阿里一键登录，检查环境是否OK
     */
    const val ISC_ALI_PHONE_AUTH_ENV_AVAILABLE_METHOD_NAME = "isEnvAvailable"

    /**
     * 阿里一键登录
     */
    const val ISC_START_ALI_ONE_KEY_SIGN_IN_METHOD_NAME = "startAliOneKeySignIn"

}
