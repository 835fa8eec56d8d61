/*
 * Singleton enum that forwards every token-preference call to one AuthorizationPreferenceImpl
 * created on first use, and makes authorization tasks for an activity or a fragment. The presenter
 * starts each login through with(activity).signIn, while saved third-party tokens are read and
 * cleared here.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;
import com.xd.intl.common.entities.LoginEntryType;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference {
    INSTANCE;

    private IAuthorizationPreference mPreference;

    @Override
    public void saveToken(LoginEntryType entryType, SignInToken token) {
        getAuthorizationPreferenceImpl().saveToken(entryType, token);
    }

    @Override
    public void clearToken() {
        getAuthorizationPreferenceImpl().clearToken();
    }

    @Override
    public SignInToken getToken(int loginType) {
        return getAuthorizationPreferenceImpl().getToken(loginType);
    }

    /**
     * Returns a new task on every call; the enum keeps no task state between logins.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    @Override
    public void clearToken(LoginEntryType entryType) {
        getAuthorizationPreferenceImpl().clearToken(entryType);
    }

    @Override
    public void clearCurrentThirdToken() {
        getAuthorizationPreferenceImpl().clearCurrentThirdToken();
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return getAuthorizationPreferenceImpl().getCurrentThirdToken();
    }


    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    /**
     * Created on first use and shared by all token methods for the life of the process.
     */
    private IAuthorizationPreference getAuthorizationPreferenceImpl() {
        if (mPreference == null) {
            mPreference = new AuthorizationPreferenceImpl();
        }
        return mPreference;
    }
}
