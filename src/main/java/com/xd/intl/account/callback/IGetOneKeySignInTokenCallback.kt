/*
 * Reports a one-key sign-in outcome: a switch of login channel, a cancel, or a token with optional
 * extras.
 */
package com.xd.intl.account.callback

interface IGetOneKeySignInTokenCallback {

    /**
     * 切换登录通路.
     */
    fun onLoginSwitch(switchType: SwitchType)

    /**
     * 取消登录.
     */
    fun onLoginCancel()

    /**
     * token 结果.
     */
    fun onTokenResult(token: String?, extras: String? = null, permissionsArray: Array<String>? = null)
}
