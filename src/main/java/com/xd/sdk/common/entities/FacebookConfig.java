/*
 * Gson-mapped Facebook settings: app ID, client token and the "permissions" list, which stays null
 * when the key is absent.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FacebookConfig {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_token")
    public String clientToken;
    @SerializedName("permissions")
    public List<String> permissionList;
}
