/*
 * User bean that Gson fills, holding an XDAccessToken and a locally defined login type. loginType
 * starts at DEFAULT_UNKNOWN_LOGIN_TYPE and keeps that value unless the JSON or setLoginType
 * supplies another. Getters and setters read and write the fields directly, with no validation.
 */
package com.xd.sdk.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * id is read from "userId" or "id", name from "username" or "name", and boundAccounts from
 * "loginList" or "provider". Gson writes the first spelling of each.
 */
public class XDGUser implements Serializable {

    /**
     * Sentinel -100 marks a user whose login type has not been set.
     */
    public static final int DEFAULT_UNKNOWN_LOGIN_TYPE = -100;

    /**
     * id
     */
    @SerializedName(alternate = "id", value = "userId")
    private String id;

    /**
     * name
     */
    @SerializedName(alternate = "name", value = "username")
    private String name;
    /**
     * AccessToken
     */
    private XDAccessToken accessToken;
    /**
     * 本地定义登陆的类型, 默认是未知登陆, 用来做具体操作的标志.
     */
    @SerializedName("localDefineLoginType")
    private int loginType = DEFAULT_UNKNOWN_LOGIN_TYPE;

    /**
     * This field has no annotation, so Gson uses the key loginTypeEntryName.
     */
    private String loginTypeEntryName;
    /**
     * 绑定账号列表
     */
    @SerializedName(alternate = "provider", value = "loginList")
    private List<String> boundAccounts;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Gson uses this constructor, so the loginType initializer applies when localDefineLoginType
     * is missing from the JSON.
     */
    public XDGUser() {
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the stored list itself, so changes to it change this user. It is null when no key
     * supplied it.
     */
    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public String getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeEntryName() {
        return loginTypeEntryName;
    }

    public String getName() {
        return name;
    }

    /**
     * 昵称
     *
     * @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBoundAccounts(List<String> boundAccounts) {
        this.boundAccounts = boundAccounts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // id, nickName and avatar are printed without quotes, unlike name.
        return "XDGUser{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", accessToken=" + accessToken +
                ", loginType=" + loginType +
                ", boundAccounts=" + boundAccounts +
                ", nickName=" + nickName +
                ", avatar=" + avatar +
                '}';
    }
}
