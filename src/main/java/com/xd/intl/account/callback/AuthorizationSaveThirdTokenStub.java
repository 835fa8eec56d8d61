/*
 * Base callback that handles the token bookkeeping for sign-in results and leaves the
 * phone-specific hooks and the cancel hook empty. A success stores the token for its login type in
 * TDSXDGAuthorizationComponent, and a failure clears the stored token for that type. A subclass
 * that overrides signInSuccess or signInFailed without calling super skips this storing or
 * clearing.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {
    /**
     * Set only through the constructor and never changed afterwards; it defaults to false.
     */
    private boolean isAuthorization4Bind = false;

    public AuthorizationSaveThirdTokenStub() {

    }

    public AuthorizationSaveThirdTokenStub(boolean isAuthorization4Bind) {
        this.isAuthorization4Bind = isAuthorization4Bind;
    }

    public boolean isAuthorization4Bind() {
        return isAuthorization4Bind;
    }

    @Override
    public void onPhoneBindStatusResult(BindStatusBean status, XDGError error) {
    }

    @Override
    public void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error) {
    }

    @Override
    public void signInCancel(LoginEntryType type) {
    }

    @Override
    public void signInFailed(LoginEntryType type, String errorMsg) {
        // When this is reached from AuthorizationTask, errorMsg is the exception's message, which
        // can be null.
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(type);
    }

    @Override
    public void signInSuccess(LoginEntryType type, SignInToken token) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(type, token);
    }
}
