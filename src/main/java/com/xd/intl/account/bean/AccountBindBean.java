/*
 * Mutable holder describing an account binding: the login type, its sign-in token, the open id, a
 * bind flag and the bind-entries configuration. It is filled either through the full constructor
 * or through the setters, with no validation of any value.
 */
package com.xd.intl.account.bean;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;

public class AccountBindBean {
    private boolean bind;
    private LoginEntryType loginEntryType;
    private SignInToken token;
    private String openId;
    private TDSConfig.BindEntriesConfig accountBindConfig;

    /**
     * Leaves every reference field null and bind false until the setters are called.
     */
    public AccountBindBean() {
    }

    /**
     * The parameter order (token, type, bind, config, openId) differs from the field order, so the
     * arguments have to be matched by position with care.
     */
    public AccountBindBean(SignInToken token, LoginEntryType loginEntryType,
                           boolean bind, TDSConfig.BindEntriesConfig config, String openId) {
        this.token = token;
        this.loginEntryType = loginEntryType;
        this.bind = bind;
        this.accountBindConfig = config;
        this.openId = openId;
    }

    public TDSConfig.BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public LoginEntryType getLoginEntryType() {
        return loginEntryType;
    }

    public String getOpenId() {
        return openId;
    }

    public SignInToken getToken() {
        return token;
    }

    public boolean isBind() {
        return bind;
    }

    public void setAccountBindConfig(TDSConfig.BindEntriesConfig accountBindConfig) {
        this.accountBindConfig = accountBindConfig;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setLoginEntryType(LoginEntryType loginEntryType) {
        this.loginEntryType = loginEntryType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(SignInToken token) {
        this.token = token;
    }
}
