/*
 * Provides the account API as static methods that keep no state of their own. Each method calls
 * AbsAccountLib.getInstance() and forwards its arguments unchanged, returning that call's result
 * where there is one. init hands its Activity to the same getInstance() accessor that all the
 * other methods use.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.v2.entity.RoleInfo;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * 整个SDK中关于用户部分的功能
 */
public class XDGAccount {

    /**
     * 账号模块初始化方法
     *
     * @param applicationContext 当前的 Activity
     */
    public static void init(Activity applicationContext) {
        // The instance is looked up on every call rather than cached, so whatever getInstance()
        // returns at that moment handles the request.
        AbsAccountLib.getInstance().init(applicationContext);
    }


    /**
     * 打开登录流程的方法
     *
     * @param loginEntriesConfig loginEntriesConfig
     * @param callback 登录结果回调
     */
    public static void login(LoginEntriesConfig loginEntriesConfig, final Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().login(loginEntriesConfig, callback);
    }

    /**
     * 注册用户状态变化的回调，监听用户登入登出和绑定
     * @param xdgUserStatusChangeCallback 用户状态变化的回调
     */
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback xdgUserStatusChangeCallback) {
        AbsAccountLib.getInstance().addUserStatusChangeCallback(xdgUserStatusChangeCallback);
    }

    /**
     * 获取用户状态变化的回调
     * @return 当前注册的用户状态变化回调
     */
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return AbsAccountLib.getInstance().getUserStatusChangeCallback();
    }

    /**
     * 使用特定的登录类型进行登录
     */
    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().loginByType(type, callback);
    }

    /**
     * 使用特定的登录类型进行绑定
     * @param type 平台登录类型
     * @param callback 绑定结果回调
     */
    public static void bindByType(LoginEntryType type, XDGBindResultCallback callback) {
        // Takes an XDGBindResultCallback; IscXDAccountService reaches this method by wrapping a
        // Callback<Boolean> in BindCallbackAdapter.
        AbsAccountLib.getInstance().bindByType(type, callback);
    }

    /**
     * 判断某个渠道登录的token是否有效
     * @param type 平台登录类型
     * @return 结果
     */
    public static boolean isTokenActiveWithType(LoginEntryType type) {
        return AbsAccountLib.getInstance().isTokenActiveWithType(type);
    }

    /**
     * 获取当前用户信息
     *
     * @param callback 返回用户信息的回调
     */
    public static void getUser(Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }

    /**
     * 用户登出的方法
     */
    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    /**
     * 账号注销，删除账号
     */
    public static void accountCancellation() {
        // This method, isTokenActiveWithType and openUserDashboard have no @IscMethod counterpart
        // in IscXDAccountService.
        AbsAccountLib.getInstance().accountCancellation();
    }

    /**
     * 打开用户中心
     */
    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    /**
     * 打开用户面板
     */
    public static void openUserDashboard(RoleInfo roleInfo) {
        AbsAccountLib.getInstance().openUserDashboard(roleInfo);
    }
}
