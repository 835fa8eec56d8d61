/*
 * Gson-mapped WeChat settings holding only the "app_id" value.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class WeChatConfig {
    @SerializedName("app_id")
    public String appId;
}
