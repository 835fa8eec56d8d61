/*
 * Keeps a process-wide login flag in a lazily created singleton and performs logout. An
 * API-triggered logout first logs it, shows a toast and reports code 36865 to the status callback.
 * Every logout then clears the global user store, the token and the TapSDK user, and sets the flag
 * to false.
 */
package com.xd.intl.account.utils

import android.app.Activity
import com.xd.intl.account.XDGAccount
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.ToastUtils

class UserManager {

    var isLogin: Boolean = false
        private set

    fun setUserLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    companion object {

        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }

        /**
         * 退出登录
         * @param activity
         * @param isFromApiCall 是否是调用的 api
         */
        fun logout(activity: Activity?, logoutType: String, isFromApiCall: Boolean = false) {
            if (isFromApiCall) {
                LoginLogger.getInstance().logout(logoutType)
                activity?.let {
                    ToastUtils.showShort(it, Res.getStringValue(it,"tds_logout"))
                }
                // 通知业务侧
                XDGAccount.getUserStatusChangeCallback()?.userStatusChange(36865, "")
            }
            // Agreement clearing runs only with both a current user and an activity. Code 8193 is
            // sent only from its completion block, so it is skipped when either is missing.
            if (GlobalUserStore.currentXDUser != null && activity != null) {
                AgreementManager.instance.clear(activity) {
                    if (isFromApiCall) {
                        // 通知业务侧
                        XDGAccount.getUserStatusChangeCallback()?.userStatusChange(8193, "")
                    }
                }
            }
            GlobalUserStore.logout()
            TDSXDGAuthorizationComponent.clearToken()
            TapSDKHelper.tdsUserLogout()
            instance.setUserLogin(false)
        }
    }
}
