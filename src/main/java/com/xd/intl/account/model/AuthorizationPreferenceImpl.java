/*
 * Keeps sign-in tokens as JSON strings in the store returned by SP.getSP for the name
 * TDS_AUTHORIZATION_PREFERENCE, one entry per login entry type plus the most recently saved type.
 * saveToken writes both, getToken and getCurrentThirdToken read them back through Gson, and the
 * clear methods remove one type's entry or clear the whole store.
 */
package com.xd.intl.account.model;

import com.google.gson.Gson;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.SP;

public class AuthorizationPreferenceImpl implements IAuthorizationPreference {

    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";

    public AuthorizationPreferenceImpl() {
        mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);
    }

    protected SP mAuthorizationPreference;

    @Override
    public void clearToken() {
        mAuthorizationPreference.clear();
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        mAuthorizationPreference.remove(flatMapTypeToKey(loginEntryType.getType()));
    }

    @Override
    public void clearCurrentThirdToken() {
        // Only the per-type entry is removed; CURRENT_SIGN_TYPE keeps its value, so a later
        // getCurrentThirdToken reads the now-missing key and gets null.
        mAuthorizationPreference
                .remove(flatMapTypeToKey(mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1)));
    }

    /**
     * The key is the runtime class's simple name followed by the type number, e.g. type 3 gives
     * AuthorizationPreferenceImpl3 here, while a subclass gets its own prefix and so separate
     * entries.
     */
    protected String flatMapTypeToKey(int type) {
        return this.getClass().getSimpleName() + type;
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // Before any saveToken the type reads as -1, so the lookup uses the key ending in -1; with
        // nothing stored there, Gson returns null for the null string.
        int type = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        return getToken(type);
    }

    @Override
    public SignInToken getToken(int type) {
        String jsonStr = mAuthorizationPreference.getString(flatMapTypeToKey(type), null);
        return new Gson().fromJson(jsonStr, SignInToken.class);
    }

    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken signInToken) {
        int type = loginEntryType.getType();
        // offer lastest login&bind third token store.
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, type);
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE,
                new Gson().toJson(signInToken));
        // flat to key store.
        mAuthorizationPreference
                .putString(flatMapTypeToKey(type), new Gson().toJson(signInToken));
    }

}
