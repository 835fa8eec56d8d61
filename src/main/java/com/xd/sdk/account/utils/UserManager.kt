/*
 * Tracks a process-wide login flag in a lazily created singleton and tears down the session on
 * logout. Logout may first notify analytics, show a toast and call the user status callback. It
 * clears the agreement cache when a user and an Activity are present, then logs out the global
 * user store, the authorization token and the TapTap SDK. The compliance module is exited only
 * when the flag says the user was logged in.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

class UserManager {

    /**
     * Readable anywhere but changed only through setUserLogin; logout resets it to false.
     */
    var isLogin: Boolean = false
        private set

    fun setUserLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    companion object {
        // 使用 by lazy 来实现懒加载
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }

        /**
         * When isFromApiCall is true, the status callback receives 0 at once and 3 after the
         * agreement cache is cleared, and the 3 comes only if that clearing branch runs. A null
         * context skips both the toast and the clearing.
         */
        fun logout(context: Activity?, logoutType: String, isFromApiCall: Boolean = false) {
            if (isFromApiCall) {
                LoginLogger.getInstance().logout(logoutType)
                context?.let {
                    ToastUtils.showShort(it, Res.getStringValue(it, "tds_logout"))
                }
                XDAccountCore.getInstance().getUserStatusCallback()?.userStatusChange(
                    0, ""
                )
            }
            // This check runs before GlobalUserStore.logout, so it sees the user stored when
            // logout began.
            if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null && context!=null) {
                //清除协议同意缓存
                AgreementManager.instance.clear(context) {
                    if (isFromApiCall) {
                        XDAccountCore.getInstance().getUserStatusCallback()?.userStatusChange(
                            3, ""
                        )
                    }
                }
            }
            GlobalUserStore.INSTANCE.logout()
            TDSXDGAuthorizationComponent.INSTANCE.clearToken()
            TapSDKWrapper.logout()
            //已登录时登出需退出合规模块
            if (UserManager.instance.isLogin) {
                TapComplianceHelper.exit()
            }
            UserManager.instance.setUserLogin(false)
        }
    }

}
