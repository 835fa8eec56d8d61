package com.xd.sdk.account.callback

/**
 * 描述说明 一键登录demo 回调
 */
interface IGetOneKeySignInTokenCallback {

    /**
     * 客户sdk获取taken回调地址
     *
     * @param token    一键登录获取的taken
     * @param account  手注册时手机账号、 邮箱
     * @param extras   透传参数
     */
    fun onTokenResult(token: String?, account: String? = null, extras: Array<String>? = null)

    /**
     * 登錄取消
     */
    fun onLoginCancel()

    /**
     * 选择其他登录方式回调
     *
     * @param switchType
     */
    fun onLoginSwitch(switchType: SwitchType)
}
