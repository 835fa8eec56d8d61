/*
 * Names the login channel to switch to, carried as the type string "email" or "phone".
 */
package com.xd.intl.account.callback

sealed class SwitchType private constructor(val type: String) {

    /**
     * 邮箱验证登录.
     */
    open class Switch2Email : SwitchType(type = "email")

    /**
     * 短信验证登录.
     */
    class Switch2Phone : SwitchType("phone")
}
