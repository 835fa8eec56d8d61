package com.xd.sdk.account

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo

/**
 * This is the contract behind XDGAccount. Unlike the facade, roleInfo is non-null here, because
 * XDGAccount swaps a null RoleInfo for an empty one from RoleInfo.newBuilder().build(). The
 * deletion page is named accountCancellation here, but the facade exposes it as
 * openAccountDeletion. openUserDashboard takes a Context, while the facade passes an Activity.
 */
interface IAccountFeatures {
    /**
     * 根据登录类型进行登录
     *
     * @param activity 当前页面 activity
     * @param loginEntryType 登录类型，参考[LoginEntryType]
     * @param callback 登录结果回调，参考[Callback<XDGUser>]
     */
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?)

    /**
     * 添加用户状态监听
     *
     * @param callback 监听回调，参考[XDGUserStatusChangeCallback]
     */
    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback)

    /**
     * 获取当前用户，如果没有返回null，参考[XDGUser]
     *
     * @return 返回当前登录用户
     */
    fun getCurrentUser(): XDGUser?

    /**
     * 绑定指定账号类型
     *
     * @param activity 当前页面activity
     * @param loginEntryType 绑定类型，详见[LoginEntryType]
     * @param callback 绑定结果回调，参考[XDGBindResultCallback]
     */
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?)

    /**
     * 注销
     *
     * @param activity 启动注销的页面
     */
    fun logout(activity: Activity)

    /**
     * 打开注销账号页面
     *
     * @param activity 启动注销的页面
     */
    fun accountCancellation(activity: Activity)

    /**
     * 打开客服中心
     *
     * @param activity 当前页面activity
     */
    fun openCustomerService(activity: Activity, roleInfo: RoleInfo, param: String?, customerInfo: Map<String, Any>?)

    /**
     * 打开用户中心
     *
     * @param activity 当前页面activity
     */
    fun openUserCenter(activity: Activity)

    /**
     * 打开用户个人中心
     *
     * @param context 当前页面activity
     */
    fun openUserDashboard(context: Context, roleInfo: RoleInfo)
}
