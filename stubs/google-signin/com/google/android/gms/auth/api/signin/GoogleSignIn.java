// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; sign-in SDKs are not fetched): the
// client for an activity, and the account picker's answer as a Task: the account, or an
// ApiException with status 12501 (SIGN_IN_CANCELLED) when the player backed out, as the library
// reports it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String idToken = data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SIGN_IN_CANCELLED))));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
