/*
 * Pairs an XDAccessToken with a flag reporting whether it was updated; a new instance holds a null
 * token and false until the setters run.
 */
package com.xd.intl.account.entity;

import com.xd.intl.common.bean.XDAccessToken;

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
        // The token is printed through its own toString.
        return "RefreshToken{" +
                "isUpdated=" + isUpdated +
                ", token=" + token +
                '}';
    }
}
