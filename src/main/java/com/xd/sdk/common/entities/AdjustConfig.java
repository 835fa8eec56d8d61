/*
 * Gson-mapped Adjust settings: one app token plus a list of event name and token pairs taken from
 * "events".
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdjustConfig {

    @SerializedName("app_token")
    public String appToken;
    @SerializedName("events")
    public List<AdjustEvent> adjustEventList;
}
