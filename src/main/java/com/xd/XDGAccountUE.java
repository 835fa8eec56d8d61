/*
 * Static bridge that lets native game code call the account SDK and get the results back. Each
 * entry point that drives a UI flow or an asynchronous call wraps its work in
 * XDGThreadHelper.runOnMainThread, calls XDGAccount, and reports the outcome to a native method.
 * Requests carry a callbackId that comes back unchanged, so the native side can match each reply
 * to its request. Integer login types from the native side go through getLoginEntryTypeByType
 * before reaching the SDK.
 */
package com.xd;

import android.app.Activity;

import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.XDGBindResultCallback;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.entities.RoleInfo;

import java.util.Map;

public class XDGAccountUE {

    private static final String TAG = "XDGAccountUE";

    /**
     * Unlike the other entry points, this reads the current user straight away on the caller's
     * thread and returns it.
     */
    public static XDGUser getUser(){
        return XDGAccount.getCurrentUser();
    }

    /**
     * Each call creates and registers a new listener. Status changes go to native code without a
     * callbackId because they are an ongoing event stream, not the reply to one request.
     */
    public static void addUserStatusChangeCallback(){
        XDGThreadHelper.runOnMainThread(() -> {
            XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
                @Override
                public void userStatusChange(int status, String s) {
                    onUserStatusChange(status, s);
                }
            });
        });
    }

    /**
     * The integer type is resolved inside the posted block, so an unknown value quietly falls back
     * to LoginEntryType.DEFAULT instead of failing.
     */
    public static void loginByType(Activity activity, int type, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            LoginEntryType loginTypeObj = getLoginEntryTypeByType(type);
            XDGAccount.loginByType(activity, loginTypeObj, new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                    // The error is checked first and the method returns after reporting it, so a
                    // call carrying an error is never also reported as a success.
                    if (xdgError != null) {
                        onLoginFail(xdgError, callbackId);
                        return;
                    }
                    onLoginSuccess(xdgUser, callbackId);
                }
            });
        });
    }

    /**
     * Unlike login, both the success flag and the error are passed on unchanged, leaving native
     * code to decide which one matters.
     */
    public static void bindByType(Activity activity, int type, int callbackId){
        XDGThreadHelper.runOnMainThread(()->{
            LoginEntryType loginTypeObj = getLoginEntryTypeByType(type);
            XDGAccount.bindByType(activity, loginTypeObj, new XDGBindResultCallback() {
                @Override
                public void onBindResult(boolean b, XDGError xdgError) {
                    onBindComplete(b, xdgError, callbackId);
                }
            });
        });
    }

    public static void logout(Activity activity){
        XDGThreadHelper.runOnMainThread(()->{
            XDGAccount.logout(activity);
        });
    }

    public static void openUserCenter(Activity activity){
        XDGThreadHelper.runOnMainThread(() -> {
            XDGAccount.openUserCenter(activity);
        });
    }

    public static void openUserDashboard(Activity activity, String roleId, String roleName, String serverName, String gameExtension){
        XDGThreadHelper.runOnMainThread(()->{
            // Builds the role from the caller's strings: serverName is stored through setServerId
            // and gameExtension becomes the role's extra data.
            RoleInfo role = RoleInfo.newBuilder()
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setServerId(serverName)
                    .setExtra(gameExtension)
                    .build();
            XDGAccount.openUserDashboard(activity, role);
        });
    }

    public static void openCustomerService(Activity activity, String roleId, String roleName, String serverName, String gameExtension, String serverCode, Map<String, Object> extra){
        XDGThreadHelper.runOnMainThread(()->{
            // Builds the role the same way as openUserDashboard. serverCode and the extra map are
            // then passed to the SDK as separate arguments.
            RoleInfo role = RoleInfo.newBuilder()
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setServerId(serverName)
                    .setExtra(gameExtension)
                    .build();
            XDGAccount.openCustomerService(activity, role, serverCode, extra);
        });
    }

    public static void accountCancellation(Activity activity){
        XDGThreadHelper.runOnMainThread(() -> {
            XDGAccount.openAccountDeletion(activity);
        });
    }

    /**
     * Linear scan over every LoginEntryType that stops at the first constant whose getType()
     * equals type. A value that no constant matches returns DEFAULT, so the result is never null.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type){
        LoginEntryType result = LoginEntryType.DEFAULT;
        for (LoginEntryType enumType: LoginEntryType.values()){
            if (enumType.getType() == type){
                result = enumType;
                break;
            }
        }
        return result;
    }

    /**
     * Native callbacks that carry results back into the game. Each callbackId is the same id the
     * matching request received.
     */
    public static native void onLoginSuccess(Object successObject, int callbackId);
    public static native void onLoginFail(Object failObject, int callbackId);
    public static native void onUserStatusChange(int status, String msg);
    public static native void onBindComplete(boolean bSuccess, Object errorObject, int callbackId);

}
