/*
 * Plain data record with public fields and no behaviour, describing one bound login.
 */
package com.xd.sdk.account.bean;

public class BindItemBean {

    public String loginName;
    public String bindDate;
    public int loginType;
    public int status;
    public String openId;
    public String nickName;

}
