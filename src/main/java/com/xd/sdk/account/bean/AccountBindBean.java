/*
 * Mutable record of one login type on the account safety screen: whether it is bound, its bind
 * configuration, its token and open id.
 */
package com.xd.sdk.account.bean;

import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.entities.LoginEntryType;

/**
 * 绑定实体
 *
 */
public class AccountBindBean {
    private SignInToken token;
    private LoginEntryType loginEntryType;//登录的类型
    /**
     * Changed in place through setBind, so a view can update one row after binding or unbinding
     * without building a new bean.
     */
    private boolean bind;//绑定
    private TDSConfig.BindEntriesConfig accountBindConfig;//配置信息
    private String openId;

    /**
     * Leaves every reference field null and bind false until the setters are used.
     */
    public AccountBindBean() {

    }

    /**
     * Argument order is token, type, bind flag, configuration, open id; the two object arguments
     * of different types cannot be swapped unnoticed, but nothing checks them for null.
     */
    public AccountBindBean(SignInToken signInToken, LoginEntryType type, boolean bind, TDSConfig.BindEntriesConfig accountBindConfig, String openId) {
        this.token = signInToken;
        this.loginEntryType = type;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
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
