/*
 * Unbind request holding a type code and an optional verification code.
 */
package com.xd.sdk.account.bean;

public class UnbindTypeBean {

    /**
     * type : 3
     * verificationCode : msjgp
     */

    private int type;
    private String verificationCode;

    public UnbindTypeBean(int type, String verificationCode) {
        this.type = type;
        this.verificationCode = verificationCode;
    }

    /**
     * Leaves verificationCode null when no code is needed.
     */
    public UnbindTypeBean(int type) {
        this.type = type;
    }
}
