/*
 * Holds the SDK configuration that Gson builds from JSON, using the keys named in @SerializedName.
 * Fields without that annotation (enableTapPostAuth, the two DouYin flags and webWhiteList) are
 * matched by their own field names, unless the Gson instance sets another naming policy. The
 * nested BindEntriesConfig describes one bind entry. Each class's toString prints all of its
 * fields, and the outer list prints each entry through the nested toString.
 */
package com.xd.intl.common.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {
    @SerializedName("region")
    public String region = "";

    @SerializedName("appId")
    public String appId;

    @SerializedName("bindEntries")
    public List<String> bindEntryList = new ArrayList<>();

    @SerializedName("reportUrl")
    public String reportUrl;

    @SerializedName("webPayUrl")
    public String webPayUrl;

    @SerializedName("logoutUrl")
    public String logoutUrl;

    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;

    public boolean enableTapPostAuth;

    /** 是否支持斗音平台CPS活动 */
    public boolean enableDouYinCPS;

    /** 是否支持转化数据上报至斗音 */
    public boolean enableDouYinCPSReport;

    public List<String> webWhiteList;

    public static class BindEntriesConfig {
        @SerializedName("entryName") public String entryName;
        /**
         * The Java field is canUnBind but the JSON key is "canUnbind"; both this flag and canBind
         * are ints, not booleans.
         */
        @SerializedName("canUnbind") public int canUnBind;
        @SerializedName("canBind")   public int canBind;

        @NonNull
        @Override
        public String toString() {
            return "BindEntriesConfig{" +
                "entryName='" + entryName + '\'' +
                ", canUnBind=" + canUnBind +
                ", canBind=" + canBind +
                '}';
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "TDSConfig{" +
                "region='" + region + '\'' +
                ", appId='" + appId + '\'' +
                ", bindEntryList=" + bindEntryList +
                ", reportUrl='" + reportUrl + '\'' +
                ", webPayUrl='" + webPayUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", bindEntriesConfig=" + bindEntriesConfig +
                ", enableTapPostAuth=" + enableTapPostAuth +
                ", enableDouYinCPS=" + enableDouYinCPS +
                ", enableDouYinCPSReport=" + enableDouYinCPSReport +
                ", webWhiteList=" + webWhiteList +
                '}';
    }
}
