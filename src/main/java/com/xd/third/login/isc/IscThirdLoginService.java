/*
 * Exposes the third-party login module under the service name XDThirdLogin, with each static
 * method tagged by an @IscMethod name. init passes only the Context on to XDGThirdLogin. Each
 * get...Impl call builds a new sign-in object bound to the given Fragment and token-save callback.
 * isTwitterTokenActive delegates to TwitterApiHelper.
 */
package com.xd.third.login.isc;

import android.app.Fragment;
import android.content.Context;

import androidx.annotation.Keep;

import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.core.isc.IscMethod;
import com.xd.sdk.core.isc.IscService;
import com.xd.third.login.XDGThirdLogin;
import com.xd.third.login.impl.FacebookSignInImpl;
import com.xd.third.login.impl.GoogleSignImpl;
import com.xd.third.login.impl.LineSignInImpl;
import com.xd.third.login.impl.TwitterSignInImpl;
import com.xd.third.login.utils.TwitterApiHelper;

@IscService("XDThirdLogin")
@Keep
public class IscThirdLoginService {
    @IscMethod("init")
    public static void init(Context context, InitParams params) {
        // The InitParams argument is not read; only the Context is passed on.
        XDGThirdLogin.init(context);
    }

    @IscMethod("getFacebookImpl")
    public static FacebookSignInImpl getFacebookImpl(Fragment fragment, AuthorizationSaveThirdTokenStub sub) {
        // A new instance is built on every call and nothing is cached here, so each caller gets
        // its own sign-in object.
        return new FacebookSignInImpl(fragment, sub);
    }

    @IscMethod("getLineImpl")
    public static LineSignInImpl getLineImpl(Fragment fragment, AuthorizationSaveThirdTokenStub sub) {
        return new LineSignInImpl(fragment, sub);
    }

    @IscMethod("getTwitterImpl")
    public static TwitterSignInImpl getTwitterImpl(Fragment fragment, AuthorizationSaveThirdTokenStub sub) {
        return new TwitterSignInImpl(fragment, sub);
    }

    @IscMethod("getGoogleImpl")
    public static GoogleSignImpl getGoogleImpl(Fragment fragment, AuthorizationSaveThirdTokenStub sub) {
        return new GoogleSignImpl(fragment, sub);
    }

    @IscMethod("isTwitterTokenActive")
    public static boolean isTwitterTokenActive() {
        return TwitterApiHelper.isTwitterTokenActive();
    }
}
