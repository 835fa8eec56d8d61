// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (sign-in SDKs are not fetched): the
// access token a successful log-in produced.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
