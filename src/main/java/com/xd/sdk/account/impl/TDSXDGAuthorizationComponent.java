/*
 * Process-wide singleton that forwards token storage calls to an AuthorizationPreferenceImpl,
 * created on first use. It also hands out AuthorizationTask objects. Each with call returns a new
 * task; the sign-in presenter calls signIn on it to run the chosen entry.
 */
package com.xd.sdk.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.sdk.account.base.AuthorizationTask;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.model.AuthorizationPreferenceImpl;
import com.xd.sdk.account.model.IAuthorizationPreference;
import com.xd.sdk.common.entities.LoginEntryType;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference {
    INSTANCE;

    /**
     * Created on the first call to getAuthorizationPreferenceImpl and reused afterwards.
     */
    private IAuthorizationPreference mPreference;

    private IAuthorizationPreference getAuthorizationPreferenceImpl() {
        if (mPreference == null) {
            mPreference = new AuthorizationPreferenceImpl();
        }
        return mPreference;
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return getAuthorizationPreferenceImpl().getCurrentThirdToken();
    }

    @Override
    public void saveToken(LoginEntryType loginType, SignInToken loginInfo) {
        getAuthorizationPreferenceImpl().saveToken(loginType, loginInfo);
    }

    @Override
    public SignInToken getToken(int type) {
        return getAuthorizationPreferenceImpl().getToken(type);
    }

    @Override
    public void clearToken(LoginEntryType loginType) {
        getAuthorizationPreferenceImpl().clearToken(loginType);
    }


    /**
     * Takes no entry type, unlike the overload above; what it clears is up to the preference
     * implementation.
     */
    @Override
    public void clearToken() {
        getAuthorizationPreferenceImpl().clearToken();
    }

    @Override
    public void clearCurrentThirdToken() {
        getAuthorizationPreferenceImpl().clearCurrentThirdToken();
    }

    /**
     * Returns a new task on every call, so no task state carries over between sign-ins.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }
}
