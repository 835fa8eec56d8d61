/*
 * Carries a login type and the strings of one sign-in request, read back through getters. The
 * constructors telescope: each passes an empty string for its first missing trailing argument and
 * delegates to the next larger one. Only the eight-argument form assigns fields, so omitted values
 * become "" rather than null.
 */
package com.xd.sdk.account.entity;

public class SignInToken {

    public static final String PHONE_TYPE_SIM = "sim";
    public static final String PHONE_TYPE_TEXT = "text";

    private final String token;
    private final String secret;
    private final String code;

    private final String scope;
    private final String grantType;
    private final String subType;
    private final String origDid;

    /**
     * Unlike the other fields it is not final, yet only the eight-argument constructor assigns it.
     */
    private int type;

    /**
     * With three arguments, code, scope, grantType, origDid and subType all arrive as empty
     * strings after five delegations.
     */
    public SignInToken(int loginType, String accessToken, String secret) {
        this(loginType, accessToken, secret, "");
    }

    public SignInToken(int loginType, String accessToken, String secret, String code) {
        this(loginType, accessToken, secret, code, "");
    }

    public SignInToken(int loginType, String accessToken, String secret, String code, String scope) {
        this(loginType, accessToken, secret, code, scope, "");
    }
    public SignInToken(int loginType, String accessToken, String secret, String code, String scope, String grantType) {
        this(loginType, accessToken, secret, code, scope,  grantType,"");
    }

    public SignInToken(int loginType, String accessToken, String secret, String code, String scope, String grantType, String origDid) {
        this(loginType, accessToken, secret, code, scope, grantType, origDid, "");
    }

    /**
     * subType comes last here although its field is declared before origDid; values are stored as
     * given, so an explicit null stays null.
     */
    public SignInToken(int loginType, String accessToken, String secret, String code, String scope, String grantType, String origDid, String subType) {
        this.type = loginType;
        this.token = accessToken;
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
