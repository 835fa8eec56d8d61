/*
 * Default callback that stores a third-party token on success and clears it on failure through the
 * shared authorization component; cancel and both phone results do nothing. It stays abstract
 * because signInStart is not implemented, so each subclass must supply it.
 */
package com.xd.sdk.account.callback;

import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {

    /**
     * Set only by a constructor and read by isAuthorization4Bind; the stub's own methods never use
     * it.
     */
    private boolean isAuthorization4Bind=false;
    public AuthorizationSaveThirdTokenStub(){

    }

    public AuthorizationSaveThirdTokenStub(boolean isAuthorization4Bind) {
        this.isAuthorization4Bind = isAuthorization4Bind;
    }

    public boolean isAuthorization4Bind() {
        return isAuthorization4Bind;
    }

    @Override
    public void signInFailed(LoginEntryType loginEntryType, String message) {
        // A subclass overriding this must call super, or a stale token for the type stays stored.
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
    }

    @Override
    public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
        // A subclass overriding this must call super, or the new token is not saved.
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginEntryType, signInToken);
    }

    @Override
    public void signInCancel(LoginEntryType loginEntryType) {

    }

    @Override
    public void onPhoneBindStatusResult(BindStatusBean data, XDGError error) {

    }

    @Override
    public void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error) {

    }
}
