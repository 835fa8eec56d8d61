/*
 * Exposes the account module under the service name "XDAccount", with each static method tagged by
 * an @IscMethod name equal to its Java name. Every method forwards its arguments unchanged to the
 * matching XDGAccount method, with two exceptions: bindByType adapts a Callback<Boolean> through
 * BindCallbackAdapter, and getAccountWebFunctions builds its result here.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.webkit.GetAccessTokenFunction;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.web.bridge.IWebFunction;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

@IscService("XDAccount")
@Keep
public class IscXDAccountService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGAccount.init(activity);
    }

    @IscMethod("login")
    public static void login(LoginEntriesConfig loginEntriesConfig, Callback<XDGUser> callback) {
        XDGAccount.login(loginEntriesConfig, callback);
    }

    @IscMethod("addUserStatusChangeCallback")
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        XDGAccount.addUserStatusChangeCallback(callback);
    }

    @IscMethod("getUserStatusChangeCallback")
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return XDGAccount.getUserStatusChangeCallback();
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDGUser> callback) {
        XDGAccount.getUser(callback);
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType loginEntryType, Callback<XDGUser> callback) {
        XDGAccount.loginByType(loginEntryType, callback);
    }

    @IscMethod("bindByType")
    public static void bindByType(LoginEntryType loginEntryType, Callback<Boolean> callback) {
        // A null callback fails here with NullPointerException before XDGAccount.bindByType is
        // called, so no binding starts.
        Objects.requireNonNull(callback);
        XDGAccount.bindByType(loginEntryType, new BindCallbackAdapter(callback));
    }

    @IscMethod("logout")
    public static void logout() {
        XDGAccount.logout();
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        XDGAccount.openUserCenter();
    }

    @IscMethod("getAccountWebFunctions")
    public static List<IWebFunction> getAccountWebFunctions() {
        // Returns an immutable one-element list holding a new GetAccessTokenFunction on every
        // call.
        return Collections.singletonList(new GetAccessTokenFunction());
    }
}
