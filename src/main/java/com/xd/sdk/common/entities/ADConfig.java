/*
 * Gson-mapped holder for two nested ad config blocks; TTConfig counts as enabled when either its
 * ID is set or its flag is on.
 */
package com.xd.sdk.common.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ADConfig {
    @SerializedName("tt_config")
    public TTConfig ttConfig;
    @SerializedName("gdt_config")
    public GDTConfig gdtConfig;

    public static class TTConfig {
        @Deprecated
        @SerializedName("app_id")
        public String appID;

        @SerializedName("android_enable")
        public boolean enable;

        public boolean isEnable() {
            // A non-empty appID wins over the flag, so {"app_id":"x","android_enable":false} still
            // yields true, while a missing or empty ID falls back to enable.
            return !TextUtils.isEmpty(appID) || enable;
        }
    }

    public static class GDTConfig {
        @SerializedName("user_action_set_id")
        public String userActionSetID;
        @SerializedName("app_secret_key")
        public String appSecretKey;
    }
}
