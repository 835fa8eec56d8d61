/*
 * Maps a LoginEntryType to an ISignInTask. Guest sign-in is built locally. Phone sign-in comes
 * from the "XDThirdLoginCN" ISC service, and Google, Facebook, Twitter and Line come from the
 * "XDThirdLogin" service, each given the fragment and callback. Errors from a service lookup are
 * only logged, and any type left without a task ends in an exception, so the method never returns
 * null.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDLogger;

public class SignInFactory {
    public static ISignInTask create(Fragment fragment, LoginEntryType type, AuthorizationSaveThirdTokenStub callback) {
        ISignInTask signInTask = null;
        if (type == LoginEntryType.GUEST) {
            signInTask = new GuestSignInImpl(callback);
        } else {
            if (type == LoginEntryType.PHONE) {
                try {
                    // The result of the service call is cast to ISignInTask; only IscException is
                    // caught here, so a failed cast propagates to the caller.
                    signInTask = (ISignInTask) IscServiceManager.service("XDThirdLoginCN")
                            .method("getPhoneVerificationCodeSignInImpl")
                            .call(fragment, callback);
                } catch (IscException e) {
                    // The error is swallowed here so that control falls through to the null check,
                    // which reports the type as unsupported.
                    XDLogger.w("get XDThirdLoginCN impl error: " + e.getMessage());
                }
            } else {
                try {
                    Service service = IscServiceManager.service("XDThirdLogin");
                    if (type == LoginEntryType.GOOGLE) {
                        signInTask = (ISignInTask) service.method("getGoogleImpl").call(fragment, callback);
                    } else if (type == LoginEntryType.FACEBOOK) {
                        signInTask = (ISignInTask) service.method("getFacebookImpl").call(fragment, callback);
                    } else if (type == LoginEntryType.TWITTER) {
                        signInTask = (ISignInTask) service.method("getTwitterImpl").call(fragment, callback);
                    } else if (type == LoginEntryType.LINE) {
                        signInTask = (ISignInTask) service.method("getLineImpl").call(fragment, callback);
                    }
                } catch (IscException e) {
                    XDLogger.w("get XDThirdLogin impl error: " + e.getMessage());
                }
            }
        }
        // For example, TAP_TAP matches none of the branches above, signInTask stays null, and the
        // call throws "unsupported login entry type: TAP_TAP".
        if (signInTask == null) {
            throw new IllegalArgumentException("unsupported login entry type: " + type);
        }
        return signInTask;
    }
}
