package com.xd.third.login.impl;

import S.i_2;
import S.k_2;
import S.n_2;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.FacebookConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook login task; results reach mCallback through the callback manager registered in the
 * constructor.
 */
public class FacebookSignInImpl extends AbstractSignInTask {
    private i_2 mCallbackManager;

    public FacebookSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
        // This manager must be fed onActivityResult, otherwise none of the callbacks below ever
        // fire.
        mCallbackManager = i_2.a_2.a();
        LoginManager.i().r(
                mCallbackManager,
                new k_2<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        mCallback.signInSuccess(LoginEntryType.FACEBOOK,
                                new SignInToken(LoginEntryType.FACEBOOK.getType(), loginResult.a().l(), loginResult.a().m()));
                    }

                    @Override
                    public void onCancel() {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(LoginEntryType.FACEBOOK);
                    }

                    @Override
                    public void onError(n_2 error) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onFailed" + error.getMessage());
                        mCallback.signInFailed(LoginEntryType.FACEBOOK, error.getMessage());
                    }
                });
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Facebook SignIn");
        LoginManager.i().n();

        // Request permissions from the user
        List<String> permissionNeeds = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        FacebookConfig facebookConfig;
        if (xdConfig != null &&
                (facebookConfig = xdConfig.facebookConfig) != null) {
            permissionNeeds = facebookConfig.permissionList;
        }
        // A missing or empty configured permission list falls back to public_profile alone.
        if (permissionNeeds == null || permissionNeeds.size() == 0) {
            permissionNeeds = new ArrayList<>(1);
            permissionNeeds.add("public_profile");
        }
        LoginManager.i().k(mFragment, permissionNeeds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XDLogger.i("[AuthorizationLogger] Facebook SignIn result");
        // The manager is null after release, so a result arriving later is dropped without any
        // callback.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        // Unregisters and clears the manager, so a second release does nothing.
        if (mCallbackManager != null) {
            LoginManager.i().y(mCallbackManager);
            mCallbackManager = null;
        }
    }
}
