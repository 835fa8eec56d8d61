/*
 * Exposes account operations under the service name "XDAccount", with each method tagged by an
 * IscMethod name. Calls are forwarded to XDAccountCore for init, login, bind and user state, to
 * UserManager for the login flag, and to LoginLogger for login analytics events. The two status
 * notifiers push events into the user status callback held by XDAccountCore, and they do nothing
 * until that callback has been set.
 */
package com.xd.sdk.account.isc

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.webkit.GetAccessTokenFunction
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.web.bridge.IWebFunction

@IscService("XDAccount")
@Keep
object IscXDAccountService {

    /**
     * The activity and initParams arguments are accepted but not used, because the core init call
     * takes no arguments.
     */
    @IscMethod("init")
    @JvmStatic
    fun init(
        activity: Activity,
        initParams: InitParams,
    ) {
        // 初始化账号SDK
        XDAccountCore.getInstance().init()
    }

    @IscMethod("isLogin")
    @JvmStatic
    fun isLogin(): Boolean {
        // 判断是否已登录
        return UserManager.instance.isLogin
    }

    @IscMethod("getCurrentUser")
    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        // 获取当前用户信息
        return XDAccountCore.getInstance().getCurrentUser()
    }

    /**
     * Each call builds a new list holding a new GetAccessTokenFunction instance.
     */
    @IscMethod("getAccountWebFunctions")
    @JvmStatic
    fun getAccountWebFunctions(): List<IWebFunction> {
        // 返回账号相关的Web扩展方法
        return listOf(GetAccessTokenFunction())
    }

    /**
     * Returns true only when XDAccountCore holds a user status callback, which is the condition
     * onUserStatusChanged and onSupportUnreadMessageChanged need in order to deliver anything.
     */
    @IscMethod("isCallbackSet")
    @JvmStatic
    fun isCallbackSet(): Boolean {
        // 判断用户状态监听是否已设置
        return XDAccountCore.getInstance().getUserStatusCallback() != null
    }

    @IscMethod("loginByType")
    @JvmStatic
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>) {
        XDAccountCore.getInstance().loginByType(activity, loginEntryType, callback)
    }

    @IscMethod("bindByType")
    @JvmStatic
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<Boolean>) {
        // The core reports through a lambda, which is adapted to the Callback interface by passing
        // response and error through unchanged.
        XDAccountCore.getInstance().bindByType(activity, loginEntryType) { response, error ->
            callback.onCallback(response, error)
        }
    }

    @IscMethod("loginSuccessEvent")
    @JvmStatic
    fun loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess()
    }

    @IscMethod("loginFailEvent")
    @JvmStatic
    fun loginFailEvent(reason: String?) {
        LoginLogger.getInstance().loginFailed(reason)
    }

    @IscMethod("getLoginLoggerEventSessionId")
    @JvmStatic
    fun getLoginLoggerEventSessionId(): String {
        return LoginLogger.getInstance().getEventSessionId()
    }

    /**
     * With the safe call, a status change that arrives while no callback is registered is dropped
     * without error.
     */
    @IscMethod("onUserStatusChanged")
    @JvmStatic
    fun onUserStatusChanged(status: Int, message: String?) {
        // 通知账号SDK，用户状态更改
        XDAccountCore.getInstance().getUserStatusCallback()?.userStatusChange(status, message)
    }

    /**
     * The unread flag is mapped to a status code with an empty message, so hasUnread = true sends
     * userStatusChange(5, "") and false sends userStatusChange(4, "").
     */
    @IscMethod("onSupportUnreadMessageChanged")
    @JvmStatic
    fun onSupportUnreadMessageChanged(hasUnread: Boolean) {
        // 客服未读消息改变触发通知
        XDAccountCore.getInstance().getUserStatusCallback()?.userStatusChange(
            if (hasUnread) 5 else 4,
            ""
        )
    }
}
