/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in SDKs are not fetched): the
 * current Facebook access token of the device, which only a Facebook log-in sets. Keeps the members
 * the account module calls: reading the current token, whether it is active, and refreshing it.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    /** Answers a refresh of the current token. */
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    private AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized boolean isCurrentAccessTokenActive() {
        return current != null && current.expires.after(new Date());
    }

    /** Without a Facebook log-in on the device there is no token to refresh. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken token = getCurrentAccessToken();
        if (token == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        } else {
            callback.OnTokenRefreshed(token);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
