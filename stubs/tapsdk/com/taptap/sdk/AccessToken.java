// Stand-in for the maker's login SDK (v3) token: the token of the last login, kept in memory.
package com.taptap.sdk;

import java.util.Set;

public class AccessToken {
    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public Set<String> scopeSet;

    private static volatile AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static void clearCurrentAccessToken() {
        current = null;
    }
}
