/*
 * Runs Facebook login as a sign-in task and reports the outcome to the task's callback. The
 * constructor registers a callback manager on the shared LoginManager. login starts the flow from
 * the fragment, and the host must pass activity results to onActivityResult, which forwards them
 * to that manager. The manager then calls the registered handler, which turns the result into
 * success, cancel or failure. release unregisters the manager, and results that arrive after it
 * are ignored.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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

public class FacebookSignInImpl extends AbstractSignInTask {
    private CallbackManager mCallbackManager;

    public FacebookSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
        // Each task creates its own callback manager, so results reach the handler only through
        // this instance's onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        // The token sent on success holds the access token string and the Facebook
                        // user id, tagged with the Facebook entry type.
                        mCallback.signInSuccess(LoginEntryType.FACEBOOK,
                                new SignInToken(LoginEntryType.FACEBOOK.getType(), loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId()));
                    }

                    @Override
                    public void onCancel() {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(LoginEntryType.FACEBOOK);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        XDLogger.i("[AuthorizationLogger] Facebook SignIn onFailed" + error.getMessage());
                        // The callback receives the exception message unchanged, which may be
                        // null.
                        mCallback.signInFailed(LoginEntryType.FACEBOOK, error.getMessage());
                    }
                });
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Facebook SignIn");
        // Logging out first clears any cached Facebook session, so each login asks the user again.
        LoginManager.getInstance().logOut();

        // Request permissions from the user
        List<String> permissionNeeds = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        FacebookConfig facebookConfig;
        if (xdConfig != null &&
                (facebookConfig = xdConfig.facebookConfig) != null) {
            permissionNeeds = facebookConfig.permissionList;
        }
        // When the config gives no list or an empty one, the request falls back to the single
        // default permission "public_profile".
        if (permissionNeeds == null || permissionNeeds.size() == 0) {
            permissionNeeds = new ArrayList<>(1);
            permissionNeeds.add("public_profile");
        }
        LoginManager.getInstance().logInWithReadPermissions(mFragment, permissionNeeds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XDLogger.i("[AuthorizationLogger] Facebook SignIn result");
        // After release the manager is null, so late results are dropped instead of being
        // dispatched.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }
}
