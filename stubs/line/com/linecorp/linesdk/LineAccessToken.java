// Stand-in for the LINE SDK's com.linecorp.linesdk.LineAccessToken (sign-in SDKs are not fetched).
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
