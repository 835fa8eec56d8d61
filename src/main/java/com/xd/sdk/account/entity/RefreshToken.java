/*
 * Pairs an XDAccessToken with a flag recording whether it was updated; both are set through
 * setters after construction, so token starts null and isUpdated starts false.
 */
package com.xd.sdk.account.entity;

import com.xd.sdk.common.bean.XDAccessToken;

public class RefreshToken {

    private boolean isUpdated;
    private XDAccessToken token;

    public XDAccessToken getToken() {
        return token;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setToken(XDAccessToken token) {
        this.token = token;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    @Override
    public String toString() {
        return "RefreshToken{" +
                "isUpdated=" + isUpdated +
                ", token=" + token +
                '}';
    }
}
