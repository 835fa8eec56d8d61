/*
 * Server configuration mapped by Gson. Fields with @SerializedName take the named JSON key, and
 * the others match by their exact field name. Through the implicit no-arg constructor, region
 * starts as an empty string and bindEntryList as an empty list, so they stay non-null when the
 * JSON leaves those keys out. Other reference fields start as null, booleans as false and
 * themisTimeOut as 0.
 */
package com.xd.sdk.common.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.sdk.common.entities.PaymentMethodConfig;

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
    /**
     * Bind and unbind permissions for each entry, with one BindEntriesConfig per entry.
     */
    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;
    /**
     * The fields from here without annotations are read from JSON keys spelled exactly like the
     * field names.
     */
    public boolean enableTapPostAuth;
    public boolean enableDouYinCPS;
    public boolean enableDouYinCPSReport;
    public List<String> webWhiteList;
    public boolean isXD;
    @SerializedName("anti")
    public AntiConfig antiConfig;
    public String themisOAIDKey;
    public long themisTimeOut;
    public String oAIDCert;
    public boolean isOfferPersonalized;
    @SerializedName("androidPaymentMethodConfig")
    public List<PaymentMethodConfig> paymentMethodConfigs;
    public boolean disableWebPreload;

    /**
     * One bind entry. canUnBind and canBind are kept as the integers sent in the JSON, not as
     * booleans.
     */
    public static class BindEntriesConfig {

        @SerializedName("entryName")
        public String entryName;
        /**
         * The Java name canUnBind differs in case from its JSON key canUnbind.
         */
        @SerializedName("canUnbind")
        public int canUnBind;
        @SerializedName("canBind")
        public int canBind;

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

    /**
     * Leaves out isOfferPersonalized, paymentMethodConfigs and disableWebPreload, and prints
     * themisOAIDKey and oAIDCert without quotes.
     */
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
                ", isXD=" + isXD +
                ", antiConfig=" + antiConfig +
                ", themisOAIDKey=" + themisOAIDKey +
                ", themisTimeOut=" + themisTimeOut +
                ", oAIDCert=" + oAIDCert +
                '}';
    }
}
