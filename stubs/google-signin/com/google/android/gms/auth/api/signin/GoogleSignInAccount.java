// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth; sign-in SDKs are not
// fetched): the signed-in account, with the ID token made for the app's server client id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
