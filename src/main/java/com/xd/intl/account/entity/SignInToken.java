/*
 * Carries the credentials that a sign-in produces: an integer login type, the token and secret,
 * and optional code, scope, grant type, original device id and subtype. The telescoping
 * constructors each forward to the next, filling every omitted trailing field with an empty string
 * rather than null. No field has a setter, so the values are fixed after construction.
 */
package com.xd.intl.account.entity;

public class SignInToken {
    public static final String PHONE_TYPE_TEXT = "text";
    public static final String PHONE_TYPE_SIM = "sim";

    private int type;

    private final String token;

    private final String secret;

    private final String code;

    private final String scope;

    private final String grantType;

    private final String origDid;

    private final String subType;

    /**
     * For example, new SignInToken(1, "t", "s") chains down to the full constructor with code,
     * scope, grantType, origDid and subType all set to "".
     */
    public SignInToken(int type, String token, String secret) {
        this(type, token, secret, "");
    }

    public SignInToken(int type, String token, String secret, String code) {
        this(type, token, secret, code, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope) {
        this(type, token, secret, code, scope, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope, String grantType) {
        this(type, token, secret, code, scope, grantType, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope, String grantType, String origDid) {
        this(type, token, secret, code, scope, grantType, origDid, "");
    }

    /**
     * Stores the arguments as given; a null passed explicitly stays null, unlike the empty strings
     * supplied by the shorter constructors.
     */
    public SignInToken(int type, String token, String secret, String code, String scope, String grantType, String origDid, String subType) {
        this.type = type;
        this.token = token;
        this.secret = secret;
        this.code = code;
        this.scope = scope;
        this.grantType = grantType;
        this.origDid = origDid;
        this.subType = subType;
    }

    public String getCode() {
        return code;
    }

    public String getGrantType() {
        return grantType;
    }

    /**
     * Returns the integer type passed to the constructor.
     */
    public int getLoginType() {
        return type;
    }

    public String getOrigDid() {
        return origDid;
    }

    public String getScope() {
        return scope;
    }

    public String getSecret() {
        return secret;
    }

    public String getSubType() {
        return subType;
    }

    public String getToken() {
        return token;
    }

}
