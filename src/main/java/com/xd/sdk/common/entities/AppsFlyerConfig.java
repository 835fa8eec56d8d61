/*
 * Gson-mapped AppsFlyer app ID and dev key.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class AppsFlyerConfig {

    @SerializedName("app_id")
    public String appId;
    /**
     * Also reads "dev_key"; if both names appear, Gson keeps the last one read.
     */
    @SerializedName(value = "dev_key_android", alternate = {"dev_key"})
    public String devKey;
}
