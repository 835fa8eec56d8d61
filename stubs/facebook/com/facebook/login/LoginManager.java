// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in SDKs are not fetched):
// starts the Facebook log-in screen (FacebookActivity) for a result with the app id and the
// permissions asked for, and turns its answer into the current access token and the callback's
// onSuccess, onCancel or onError, as the SDK does.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    /** The SDK's request code for log-in (0xface). */
    static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A CallbackManager not made by CallbackManager.Factory fails here with a ClassCastException;
     * the SDK throws a FacebookException instead.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(LOGIN_REQUEST_CODE);
    }

    /**
     * Clears only the access token; the SDK's logOut also clears the current profile and
     * authentication token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
        }
        try {
            fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: " + e.getMessage());
        }
    }

    private static boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.onCancel();
            return true;
        }
        String error = data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        String token = data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
        if (error != null || token == null) {
            callback.onError(new FacebookException(error != null ? error : "Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        long expiresIn = data.getLongExtra(FacebookActivity.EXTRA_EXPIRES_IN, 0);
        AccessToken accessToken = new AccessToken(token,
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID), new Date(System.currentTimeMillis() + expiresIn * 1000));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
