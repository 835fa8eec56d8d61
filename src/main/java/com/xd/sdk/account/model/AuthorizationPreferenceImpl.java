/*
 * Stores third-party sign-in tokens as Gson JSON in one SP store, with one entry per login entry
 * type plus a record of the type saved most recently. The get and clear methods for the current
 * token depend on saveToken having run first. Until then, the current type reads as -1.
 */
package com.xd.sdk.account.model;

import com.google.gson.Gson;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.utils.SP;

/**
 * <pre>
 *     desc   : 用户第三方令牌存储
 * </pre>
 */

public class AuthorizationPreferenceImpl implements IAuthorizationPreference {

    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";

    protected SP mAuthorizationPreference;

    public AuthorizationPreferenceImpl() {
        mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);
    }

    @Override
    public void clearCurrentThirdToken() {
        // The -1 default maps to a key under which nothing has been saved by type, so the remove
        // finds no entry.
        int currentType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        mAuthorizationPreference.remove(flatMapTypeToKey(currentType));
    }

    @Override
    public void clearToken(LoginEntryType type) {
        mAuthorizationPreference.remove(flatMapTypeToKey(type.getType()));
    }

    /**
     * Each key joins the runtime class's simple name with the type, so a subclass reads and writes
     * its own keys. For example, type 3 in this class gives AuthorizationPreferenceImpl3.
     */
    protected String flatMapTypeToKey(int type) {
        return getClass().getSimpleName() + type;
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        int currentType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        return getToken(currentType);
    }

    @Override
    public SignInToken getToken(int type) {
        String value = mAuthorizationPreference.getString(flatMapTypeToKey(type), null);
        // A missing entry gives a null string, and Gson.fromJson returns null for it instead of
        // throwing.
        return new Gson().fromJson(value, SignInToken.class);
    }

    @Override
    public void saveToken(LoginEntryType entryType, SignInToken token) {
        int type = entryType.getType();
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, type);
        // This second copy of the token is not read by any getter in this class; they read only
        // the per-type key.
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(token));
        mAuthorizationPreference.putString(flatMapTypeToKey(type), new Gson().toJson(token));
    }

    @Override
    public void clearToken() {
        // Wipes the whole store, including the current-type record and both token copies.
        mAuthorizationPreference.clear();
    }
}
