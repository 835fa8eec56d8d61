// Stand-in for the maker's client SDK (v3) game user: logging out drops the TapTap login token.
package com.tapsdk.bootstrap.account;

import com.taptap.sdk.AccessToken;

public final class TDSUser {

    private TDSUser() {
    }

    public static void logOut() {
        AccessToken.clearCurrentAccessToken();
    }
}
