/*
 * Access token bean that Gson fills, with setters for updating it and a readable toString.
 */
package com.xd.sdk.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson reads macKey, macAlgorithm, tokenType and expiresIn from either the camelCase value key or
 * the snake_case alternate, and writes the camelCase one. The alternate for expiresIn is
 * "expire_in".
 */
public class XDAccessToken implements Serializable {

    /**
     * kid
     */
    @SerializedName("kid")
    private String kid;
    /**
     * macKey
     */
    @SerializedName(alternate = "mac_key", value = "macKey")

    private String macKey;
    /**
     * macAlgorithm
     */
    @SerializedName(alternate = "mac_algorithm", value = "macAlgorithm")
    private String macAlgorithm;
    /**
     * tokenType
     */
    @SerializedName(alternate = "token_type", value = "tokenType")
    private String tokenType;
    /**
     * expiresIn
     */
    @SerializedName(alternate = "expire_in", value = "expireIn")
    private int expiresIn;
    /**
     * 是否过期
     */
    private boolean expired;

    /**
     * Holds the value read from "expireIn" or "expire_in"; it is 0 when neither key is present.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    public String getKid() {
        return kid;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getMacKey() {
        return macKey;
    }


    public String getTokenType() {
        return tokenType;
    }

    /**
     * expired has no annotation, so its JSON key is "expired". It is false unless the JSON or
     * setExpired sets it.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }


    /**
     * Prints every field, macKey included, in declaration order.
     */
    @Override
    public String toString() {
        return "XDAccessToken{" +
                "kid='" + kid + '\'' +
                ", macKey='" + macKey + '\'' +
                ", macAlgorithm='" + macAlgorithm + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                ", expired=" + expired +
                '}';
    }
}
