/*
 * Enum singleton that caches the current user and access token in memory and delegates persistence
 * to AccountPreferenceImpl. Save methods update both the cache and storage. Getters load from
 * storage only when the cached value is null. logout clears both cached values and then asks
 * storage to clear the token.
 */
package com.xd.intl.common.global;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.model.AccountPreferenceImpl;
import com.xd.intl.common.model.IAccountPreference;

/**
 * 本地用户存储
 */
public enum GlobalUserStore implements IAccountPreference  {
    INSTANCE;

    private XDAccessToken currentAccessToken;
    private XDGUser currentUser;
    private IAccountPreference mAccountPreference;

    /**
     * Creates the preference implementation on first use, so every method works even if init was
     * never called; init replaces it with a new instance unconditionally.
     */
    private IAccountPreference getAccountPreferenceImpl() {
        if (mAccountPreference == null) {
            mAccountPreference = new AccountPreferenceImpl();
        }
        return mAccountPreference;
    }

    public void init() {
        mAccountPreference = new AccountPreferenceImpl();
    }

    public void logout(){
        currentUser = null;
        currentAccessToken = null;
        // Only the token is cleared in storage here; the persisted user record is left to
        // AccountPreferenceImpl.clearToken.
        clearToken();
    }

    @Override
    public void saveXDUser(XDGUser user) {
        currentUser = user;
        getAccountPreferenceImpl().saveXDUser(user);
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        currentAccessToken = accessToken;
        getAccountPreferenceImpl().saveAccessToken(accessToken);
    }

    @Override
    public void clearToken() {
        getAccountPreferenceImpl().clearToken();
    }

    @Override
    public XDGUser getCurrentXDUser() {
        // The cache is filled only with a non-null result, so while storage has no user, each call
        // reads storage again.
        if (currentUser == null) {
            currentUser = getAccountPreferenceImpl().getCurrentXDUser();
        }
        return currentUser;
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        if (currentAccessToken == null) {
            currentAccessToken = getAccountPreferenceImpl().getCurrentAccessToken();
        }
        return currentAccessToken;
    }
}
