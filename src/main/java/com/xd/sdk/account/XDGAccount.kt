/*
 * Static entry point for account actions: each function fetches XDAccountCore.getInstance() at
 * call time and hands its arguments on as given, returning the core's result for getCurrentUser.
 * @JvmStatic lets Java callers invoke these as plain static methods on XDGAccount. The only added
 * logic is swapping a null RoleInfo for one built from an empty builder, and exposing the core's
 * accountCancellation under the name openAccountDeletion.
 */
package com.xd.sdk.account

import android.app.Activity
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo

object XDGAccount {
    /**
     * 根据登录类型进行登录
     *
     * @param activity 当前页面 activity
     * @param loginEntryType 登录类型，参考[LoginEntryType]
     * @param callback 登录结果回调，参考[Callback<XDGUser>]
     */
    @JvmStatic
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?) {
        // The core instance is looked up on every call, so this object keeps no reference of its
        // own.
        XDAccountCore.getInstance().loginByType(activity, loginEntryType, callback)
    }

    /**
     * 添加用户状态监听
     *
     * @param callback 监听回调，参考[XDGUserStatusChangeCallback]
     */
    @JvmStatic
    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback) {
        XDAccountCore.getInstance().addUserStatusChangeCallback(callback)
    }

    /**
     * 获取当前用户，如果没有返回null，参考[XDGUser]
     *
     * @return 返回当前登录用户
     */
    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        return XDAccountCore.getInstance().getCurrentUser()
    }

    /**
     * 绑定指定账号类型
     *
     * @param activity 当前页面activity
     * @param loginEntryType 绑定类型，详见[LoginEntryType]
     * @param callback 绑定结果回调，参考[XDGBindResultCallback]
     */
    @JvmStatic
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        // A null callback is passed through without a check, so how a null callback is handled
        // rests with the core.
        XDAccountCore.getInstance().bindByType(activity, loginEntryType, callback)
    }

    /**
     * 注销
     *
     * @param activity 启动注销的页面
     */
    @JvmStatic
    fun logout(activity: Activity) {
        XDAccountCore.getInstance().logout(activity)
    }

    /**
     * 打开注销账号页面
     *
     * @param activity 启动注销的页面
     */
    @JvmStatic
    fun openAccountDeletion(activity: Activity) {
        XDAccountCore.getInstance().accountCancellation(activity)
    }

    /**
     * 打开客服中心
     *
     * @param activity 当前页面activity
     */
    @JvmStatic
    fun openCustomerService(
        activity: Activity,
        roleInfo: RoleInfo?,
        param: String?,
        customerInfo: Map<String, Any>?
    ) {
        // A null roleInfo becomes RoleInfo.newBuilder().build(), so the core always receives a
        // non-null RoleInfo even when the caller has no role.
        XDAccountCore.getInstance()
            .openCustomerService(activity, roleInfo ?: RoleInfo.newBuilder().build(), param, customerInfo)
    }

    /**
     * 打开用户中心
     *
     * @param activity 当前页面activity
     */
    @JvmStatic
    fun openUserCenter(activity: Activity) {
        XDAccountCore.getInstance().openUserCenter(activity)
    }

    /**
     * 打开用户个人中心
     *
     * @param activity 当前页面activity
     */
    @JvmStatic
    fun openUserDashboard(activity: Activity, roleInfo: RoleInfo?) {
        // Same null-role fallback as openCustomerService, applied here for the dashboard.
        XDAccountCore.getInstance().openUserDashboard(activity, roleInfo ?: RoleInfo.newBuilder().build())
    }
}
