/*
 * Maps a login type to a sign-in task. The guest task is built here; the phone task comes from the
 * ISC service named XDThirdLoginCN, and Google, Facebook, Twitter and Line tasks come from the
 * service named XDThirdLogin, each through a named method called with the fragment and callback.
 * Lookup failures are logged, and every path that leaves no task ends in one
 * IllegalArgumentException.
 */
package com.xd.sdk.account.base;

import android.app.Fragment;

import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.impl.GuestSignInImpl;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.isc.Service;
import com.xd.sdk.core.log.XDLogger;

/**
 * Sign In factory.
 *
 */
public class SignInFactory {
    /**
     * Create iSignInTask by login entry type.
     *
     * @param entryType login entry type.
     * @return created iSignInTask.
     */
    public static ISignInTask create(Fragment fragment, LoginEntryType entryType, AuthorizationSaveThirdTokenStub callback) {
        // Stays null when the type has no branch or an ISC lookup fails, which is what the check
        // at the end relies on.
        ISignInTask iSignInTask = null;

        if (entryType == LoginEntryType.GUEST) {
            iSignInTask = new GuestSignInImpl(callback);
        } else if (entryType == LoginEntryType.PHONE) {
            try {
                // The returned object is cast to ISignInTask; a ClassCastException is not caught
                // here.
                Service xdThirdLogin = IscServiceManager.getService("XDThirdLoginCN");
                iSignInTask = (ISignInTask) xdThirdLogin.getMethod("getPhoneVerificationCodeSignInImpl").call(fragment, callback);
            } catch (IscException e) {
                XDLogger.w("get XDThirdLoginCN impl error: " + e.getMessage());
            }
        } else {
            // Any type other than guest and phone reaches this block, but only four of them get a
            // task.
            try {
                Service xdThirdLogin = IscServiceManager.getService("XDThirdLogin");
                if (entryType == LoginEntryType.GOOGLE) {
                    iSignInTask = (ISignInTask) xdThirdLogin.getMethod("getGoogleImpl").call(fragment, callback);
                } else if (entryType == LoginEntryType.FACEBOOK) {
                    iSignInTask = (ISignInTask) xdThirdLogin.getMethod("getFacebookImpl").call(fragment, callback);
                } else if (entryType == LoginEntryType.TWITTER) {
                    iSignInTask = (ISignInTask) xdThirdLogin.getMethod("getTwitterImpl").call(fragment, callback);
                } else if (entryType == LoginEntryType.LINE) {
                    iSignInTask = (ISignInTask) xdThirdLogin.getMethod("getLineImpl").call(fragment, callback);
                }
            } catch (IscException e){
                // Swallowed on purpose: the null task is then reported below. Example: a Twitter
                // entry whose lookup throws IscException logs this warning, then throws
                // "unsupported login entry type: TWITTER".
                XDLogger.w("get XDThirdLogin impl error: " + e.getMessage());
            }
        }

        if (iSignInTask == null) {
            throw new IllegalArgumentException("unsupported login entry type: " + entryType);
        }

        return iSignInTask;
    }
}
