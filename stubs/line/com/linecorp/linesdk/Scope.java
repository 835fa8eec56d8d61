// Stand-in for the LINE SDK's com.linecorp.linesdk.Scope (sign-in SDKs are not fetched): a
// permission a LINE log-in asks for.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
