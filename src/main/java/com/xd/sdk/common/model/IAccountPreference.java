/*
 * Contract for storing and reading the current access token and user, implemented by
 * AccountPreferenceImpl and GlobalUserStore.
 */
package com.xd.sdk.common.model;

import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;

public interface IAccountPreference {

    void clearToken();

    XDAccessToken getCurrentAccessToken();

    XDGUser getCurrentXDUser();

    void saveAccessToken(XDAccessToken accessToken);

    void saveXDUser(XDGUser user);

}
