/*
 * Process-wide singleton that caches the current access token and user in memory and hands storage
 * to an AccountPreferenceImpl. Getters load from storage only while their field is null, saves
 * write to memory and storage together, and logout drops both fields and clears storage.
 */
package com.xd.sdk.common.global;

import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.model.AccountPreferenceImpl;
import com.xd.sdk.common.model.IAccountPreference;

public enum GlobalUserStore implements IAccountPreference {
    INSTANCE;

    private XDAccessToken currentAccessToken;
    private XDGUser currentUser;
    private IAccountPreference mAccountPreference;

    /**
     * Created lazily, so the store still works if init was never called.
     */
    private IAccountPreference getAccountPreferenceImpl() {
        if (mAccountPreference == null) {
            mAccountPreference = new AccountPreferenceImpl();
        }
        return mAccountPreference;
    }

    @Override
    public void clearToken() {
        getAccountPreferenceImpl().clearToken();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        // A null result leaves the field null, so each later call reads storage again.
        if (currentAccessToken == null) {
            currentAccessToken = getAccountPreferenceImpl().getCurrentAccessToken();
        }
        return currentAccessToken;
    }

    @Override
    public XDGUser getCurrentXDUser() {
        if (currentUser == null) {
            currentUser = getAccountPreferenceImpl().getCurrentXDUser();
        }
        return currentUser;
    }

    public void init() {
        // Replaces any existing instance but keeps the token and user already cached.
        mAccountPreference = new AccountPreferenceImpl();
    }

    public void logout() {
        // Both fields must be nulled, or the getters would keep returning the old values after
        // storage is cleared.
        currentUser = null;
        currentAccessToken = null;
        clearToken();
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        currentAccessToken = accessToken;
        getAccountPreferenceImpl().saveAccessToken(accessToken);
    }

    @Override
    public void saveXDUser(XDGUser user) {
        currentUser = user;
        getAccountPreferenceImpl().saveXDUser(user);
    }
}
