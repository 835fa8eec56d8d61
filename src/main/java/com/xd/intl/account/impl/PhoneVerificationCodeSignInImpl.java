/*
 * Phone verification-code sign-in shown as a dialog fragment inside a host fragment. login calls
 * super.login first, then reports error 4098 through onPhoneSignInResult when the host is missing
 * or not attached to an activity. Otherwise it shows a bind-process instance if the callback is an
 * AuthorizationSaveThirdTokenStub flagged for binding, or a login-process instance in every other
 * case. The fragment receives mCallback, so results reach the caller from there rather than from
 * onActivityResult.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.XDLogger;

/**
 * The Phone verification code sign in.
 * <p>
 *     1: Show the fragment
 *     2: Pass the result to the callback
 */
public class PhoneVerificationCodeSignInImpl extends AbstractSignInTask {


    public PhoneVerificationCodeSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] PhoneVerificationCode Sign In start");
        PhoneVerificationCodeSignInFragment fragment = null;
        if (mFragment == null || mFragment.getActivity() == null) {
            XDLogger.e("PhoneVerificationCode Sign In error, fragment or it not attached an activity");
            if (mCallback != null) {
                // The error goes through onPhoneSignInResult, the same channel a completed phone
                // sign-in uses, so callers handle both alike.
                mCallback.onPhoneSignInResult(null, null, new XDGError(4098, "PhoneVerificationCode Sign In error, fragment or it not attached an activity"));
            }
            return;
        }
        if (mCallback instanceof AuthorizationSaveThirdTokenStub) {
            AuthorizationSaveThirdTokenStub callback4ThirToken = (AuthorizationSaveThirdTokenStub) mCallback;
            // Only a third-token stub flagged for binding selects the bind flow; any other
            // callback type falls through to the login flow.
            if (callback4ThirToken.isAuthorization4Bind()) {
                fragment = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(true, null, mCallback);
            }
        }
        if (fragment == null) {
            fragment = PhoneVerificationCodeSignInFragment.Companion.newLoginProcessInstance(mCallback);
        }
        // Checked on the freshly created instance before showing it in the host's child fragment
        // manager under a fixed tag.
        if (!fragment.isAdded()) {
            fragment.show(mFragment.getChildFragmentManager(), "PhoneVerificationCodeSignInFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        // Adds nothing beyond the base class release.
        super.release();
    }
}
