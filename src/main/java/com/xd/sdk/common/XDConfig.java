/*
 * Holds the SDK configuration that Gson maps from JSON, with one public field per key and a nested
 * entity object for each third-party service. Fields without an annotation use their own field
 * name as the key. The region is kept as a raw string and is read and written only through
 * getRegionType and setRegionType, which convert it to and from RegionType.
 */
package com.xd.sdk.common;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.entities.ADConfig;
import com.xd.sdk.common.entities.AliyunConfig;
import com.xd.sdk.common.entities.AppleConfig;
import com.xd.sdk.common.entities.AppsFlyerConfig;
import com.xd.sdk.common.entities.DouYinConfig;
import com.xd.sdk.common.entities.FacebookConfig;
import com.xd.sdk.common.entities.FirebaseConfig;
import com.xd.sdk.common.entities.GoogleConfig;
import com.xd.sdk.common.entities.KwaiConfig;
import com.xd.sdk.common.entities.LineConfig;
import com.xd.sdk.common.entities.PushConfig;
import com.xd.sdk.common.entities.QQConfig;
import com.xd.sdk.common.entities.TapSdkConfig;
import com.xd.sdk.common.entities.TikTokConfig;
import com.xd.sdk.common.entities.TwitterConfig;
import com.xd.sdk.common.entities.WeChatConfig;
import com.xd.sdk.common.entities.WeiBoConfig;
import com.xd.sdk.common.entities.XhsConfig;

import java.io.Serializable;
import java.util.List;

public class XDConfig implements Serializable {

    /**
     * firebase 配置
     */
    @SerializedName("firebase")
    public FirebaseConfig firebaseConfig;

    @SerializedName("logos")
    public List<String> gameLogos;
    /**
     * 应用id
     */
    @SerializedName("app_id")
    public String appId;

    @SerializedName("client_id")
    public String clientId;
    /**
     * 应用名称
     */
    @SerializedName("game_name")
    public String gameName;

    @SerializedName("ad_config")
    public ADConfig adConfig;

    @SerializedName("line")
    public LineConfig lineConfig;

    @SerializedName("facebook")
    public FacebookConfig facebookConfig;

    @SerializedName("google")
    public GoogleConfig googleConfig;

    @SerializedName("wechat")
    public WeChatConfig weChatConfig;

    @SerializedName("qq")
    public QQConfig qqConfig;

    @SerializedName("weibo")
    public WeiBoConfig weiBoConfig;

    @SerializedName("kuaishou")
    public KwaiConfig kwaiConfig;

    @SerializedName("douyin")
    public DouYinConfig douYinConfig;

    public boolean enableDouYinCPS;

    public boolean enableDouYinCPSReport;

    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;
    /**
     * 苹果登录
     */
    @SerializedName("apple")
    public AppleConfig appleConfig;


    @SerializedName("xhs")
    public XhsConfig xhsConfig;

    /**
     * Gson builds the object through the implicit no-arg constructor, so this stays false when the
     * JSON omits customer_disable.
     */
    @SerializedName("customer_disable")
    public boolean customerDisable = false;

    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;

    /**
     * Twitter 配置
     */
    @SerializedName("twitter")
    public TwitterConfig twitterConfig;

    /**
     * TikTok 配置
     */
    @SerializedName(value = "tiktok")
    public TikTokConfig tikTokConfig;

    @SerializedName(value = "aliyun")
    public AliyunConfig aliyunConfig;

    /**
     * Raw value from region_type; read it through getRegionType rather than directly.
     */
    @SerializedName("region_type")
    private String regionType;

    /**
     * Only a case-insensitive match on "Global" yields Global. Any other value, including null
     * from a missing key, yields CN: "global" gives Global, while "cn" or "Asia" gives CN.
     */
    public RegionType getRegionType() {
        RegionType type = RegionType.Global;
        if (type.getTypeName().equalsIgnoreCase(this.regionType)) {
            return type;
        } else {
            return RegionType.CN;
        }
    }

    /**
     * Stores the enum's name string, so a later getRegionType returns the same enum.
     */
    public void setRegionType(RegionType regionType) {
        this.regionType = regionType.getTypeName();
    }

    @SerializedName("push_config")
    public PushConfig pushConfig;

    public boolean enableTapPostAuth = false;


    @SerializedName("report_url")
    public String reportUrl;

    @SerializedName("web_pay_url")
    public String webPayUrl;

    @SerializedName("logout_url")
    public String logoutUrl;

    public String serverRegion;

    public List<String> webWhiteList;
}
