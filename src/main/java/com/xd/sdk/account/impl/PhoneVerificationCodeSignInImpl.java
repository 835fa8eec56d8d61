/*
 * Phone verification-code sign-in that shows a dialog fragment in the host fragment's child
 * fragment manager; that fragment reports back through the shared callback. A bind-process
 * instance is used when the callback is an AuthorizationSaveThirdTokenStub flagged for binding,
 * and a login-process instance otherwise.
 */
package com.xd.sdk.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationCallback;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.core.log.XDLogger;

public class PhoneVerificationCodeSignInImpl extends AbstractSignInTask {
    public PhoneVerificationCodeSignInImpl(Fragment fragment, AuthorizationCallback authorizationCallback) {
        super(fragment, authorizationCallback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] PhoneVerificationCode Sign In start");
        // Both the host fragment and its activity are needed, because the dialog is shown through
        // getChildFragmentManager.
        if (mFragment != null && mFragment.getActivity() != null) {
            PhoneVerificationCodeSignInFragment instance = null;

            if ((mCallback instanceof AuthorizationSaveThirdTokenStub) && ((AuthorizationSaveThirdTokenStub) mCallback).isAuthorization4Bind()) {
                instance = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(true, null, mCallback);
            }

            if (instance == null) {
                // Reached whenever the bind branch did not run, so instance is never null below.
                instance = PhoneVerificationCodeSignInFragment.Companion.newLoginProcessInstance(mCallback);
            }

            if (!instance.isAdded()) {
                instance.show(mFragment.getChildFragmentManager(), "PhoneVerificationCodeSignInFragment");
            }
        } else {
            XDLogger.e("PhoneVerificationCode Sign In error, fragment or it not attached an activity");
            if (mCallback != null) {
                // Without a host, the failure goes through onPhoneSignInResult with code 60001,
                // the same hook a successful phone sign-in uses.
                mCallback.onPhoneSignInResult(null, null, new XDGError(60001, "PhoneVerificationCode Sign In error, fragment or it not attached an activity"));
            }
        }
    }

    /**
     * Results arrive through the fragment's callback, not through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        super.release();
    }
}
