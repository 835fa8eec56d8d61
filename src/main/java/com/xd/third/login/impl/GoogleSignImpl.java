/*
 * Runs Google sign-in for an XD sign-in task. login lazily builds a client from the configured
 * client id, asking for email and an id token. It signs out, then launches the sign-in intent from
 * the fragment. onActivityResult only handles results carrying this task's request code. It maps
 * each outcome to the callback as cancel, failure or success with the id token. release drops the
 * client, so the next login builds a new one.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.entities.GoogleConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;

import java.util.Objects;

public class GoogleSignImpl extends AbstractSignInTask {
    /**
     * Request code passed to startActivityForResult; results with any other code are ignored in
     * onActivityResult.
     */
    private static final int SIGN_IN_GOOGLE_CODE = 9001;
    /**
     * An error message that starts with this prefix is reported as a cancel, not a failure.
     */
    private static final String SIGN_IN_CANCEL = "12501";
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Google SignIn");
        // Without a fragment or an attached activity the method returns without calling any
        // callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        // The client is built once and reused on later logins until release clears it.
        if (mGoogleSignInClient == null) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            String googleId = "";
            GoogleConfig googleConfig;
            if (xdConfig != null &&
                    (googleConfig = xdConfig.googleConfig) != null) {
                googleId = googleConfig.googleClientId;
            }
            // A missing config or an empty client id is reported as a failure, and no client is
            // created.
            if (TextUtils.isEmpty(googleId)) {
                XDLogger.i("[AuthorizationLogger] Google SignIn unexpected error");
                mCallback.signInFailed(LoginEntryType.GOOGLE, "no google client id");
                return;
            } else {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(googleId)
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(mFragment.getActivity(), gso);
            }
        }
        // Signing out before getting the intent means every login shows the sign-in flow again
        // instead of reusing the previous account.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mFragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XDLogger.i("[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        if (requestCode == SIGN_IN_GOOGLE_CODE) {
            // The checks run in this order: a cancelled task is reported as cancel, then a task
            // holding an exception, then a successful task. A task that matches none of them gets
            // no callback.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isCanceled()) {
                XDLogger.i("[AuthorizationLogger] Google SignIn Cancel");
                mCallback.signInCancel(LoginEntryType.GOOGLE);
            } else if (task.getException() != null) {
                XDLogger.i("[AuthorizationLogger] Google SignIn Failed:" + task.getException().getMessage());
                // For example, an exception message that starts with 12501 leads to signInCancel,
                // and any other message leads to signInFailed with that message.
                if (task.getException().getMessage().startsWith(SIGN_IN_CANCEL))
                    mCallback.signInCancel(LoginEntryType.GOOGLE);
                else
                    mCallback.signInFailed(LoginEntryType.GOOGLE, task.getException().getMessage());
            } else if (task.isSuccessful()) {
                XDLogger.i("[AuthorizationLogger] Google SignIn Success");
                // Only the id token is sent; the second token field is the empty string.
                mCallback.signInSuccess(LoginEntryType.GOOGLE,
                        new SignInToken(LoginEntryType.GOOGLE.getType(), Objects.requireNonNull(task.getResult()).getIdToken(), ""));
            }
        }
    }

    @Override
    public void release() {
        super.release();
        XDLogger.i("[AuthorizationLogger] Google SignIn Release");
        mGoogleSignInClient = null;
    }
}
