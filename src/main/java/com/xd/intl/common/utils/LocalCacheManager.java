/*
 * Stores app-wide settings and cached server data as typed getter and setter pairs over SP.getSP,
 * with each pair sharing one store name and one key. Objects such as region info, server config
 * and the agreement config are turned into JSON with GsonUtils.obj2Json on save and back with
 * GsonUtils.json2Obj on read, while timestamps and flags go through the long and boolean calls.
 * Every pair uses the store named by SP_KEY_LOCAL_CONFIG except the payment-type pair, which uses
 * the store name "key_local_config".
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfigV2;

/**
 *  该类主要用于获取和存储本地缓存
 */
public class LocalCacheManager {


    /**
     * Store name shared by every pair here except the payment-type pair.
     */
    private static final String SP_KEY_LOCAL_CONFIG = "sp_key_local_config";

    private static final String KEY_LOCAL_REGION_INFO = "key_local_region_info";
    private static final String KEY_LOCAL_CONFIG = "key_local_config";
    private static final String KEY_LAST_USER_SELECTED_PAY_TYPE = "key_last_user_selected_pay_type";
    // 存储最后更新登录token时间
    private static final String KEY_LAST_UPDATE_TOKEN_TIME = "key_last_update_token_time";
    private static final String KEY_GAME_FIRST_OPEN_TS = "key_game_first_open_ts";//第一次打开游戏时间
    private static final String KEY_GAME_BUSINESS_LAST_ACTIVE_TS = "key_game_business_last_active_ts";//游戏业务最后一次活跃时间
    private static final String KEY_LOCAL_AGREEMENT_CONFIG_V2 = "key_local_agreement_config_v2";//新版本协议
    private static final String KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_push_service_enable";//当前KR账号同意的信息推送协议
    // 当前韩国同意的 日间推送 协议
    private static final String KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_day_push_service_enable";
    // 当前韩国同意的 夜间推送 协议
    private static final String KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_night_push_service_enable";

    /**
     *  国家区号相关
     */
    private static final String KEY_AREA_CODE_INFO_LIST = "key_area_code_info_list";

    /**
     * @return 地区区域信息
     */
    public static XDGRegionInfo getRegionInfoCache() {
        // Reads with null as the fallback argument and hands that string straight to json2Obj.
        String localStr = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_REGION_INFO, null);
        return GsonUtils.json2Obj(localStr, XDGRegionInfo.class);
    }

    /**
     * @param info 地区区域信息
     */
    public static void saveRegionInfo(XDGRegionInfo info) {
        String infoJson = GsonUtils.obj2Json(info);
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_REGION_INFO, infoJson);
    }

    /**
     * @return 服务端拉取的配置
     */
    public static XDGServerConfig getServerConfigCache() {
        String localStr = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_CONFIG, null);
        return GsonUtils.json2Obj(localStr, XDGServerConfig.class);
    }

    /**
     * 缓存服务端拉取的配置
     * @param config 服务端拉取的配置
     */
    public static void saveServerConfig(XDGServerConfig config) {
        String configJson = GsonUtils.obj2Json(config);
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_CONFIG, configJson);
    }


    /**
     * This store name is the same text as KEY_LOCAL_CONFIG but is passed as a store name, so the
     * pay type sits in a separate store from the other values.
     */
    public static String getLastUserSelectedPayType(){
        return SP.getSP("key_local_config").getString(KEY_LAST_USER_SELECTED_PAY_TYPE,null);
    }

    public static void saveUserSelectedPayType(String payType){
        // Null or empty input is ignored, so the saved pay type cannot be cleared through this
        // method.
        if(!TextUtils.isEmpty(payType)){
            SP.getSP("key_local_config").putString(KEY_LAST_USER_SELECTED_PAY_TYPE,payType);
        }
    }
    public static long getLastUpdateTokenTime(){
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_LAST_UPDATE_TOKEN_TIME,0L);
    }

    public static void setUpdateTokenTime(long time){
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_LAST_UPDATE_TOKEN_TIME,time);
    }

    /**
     * 如果游戏没有启动过，则会记录时间
     */
    public static void initGameLaunchTimeFirst(){
        String ts = getGameLaunchTime();
        // Writes only when nothing is stored yet, so the time from the first launch is kept on
        // every later call.
        if(!TextUtils.isEmpty(ts)){
            return;
        }
        long curTs = System.currentTimeMillis();
        // Saved as a decimal string of epoch milliseconds, unlike the long used for the last
        // active time, which is why getGameLaunchTime returns a String.
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_GAME_FIRST_OPEN_TS, String.valueOf(curTs));
    }

    /**
     * 获取游戏第一次打开的时间
     */
    public static String getGameLaunchTime(){
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_GAME_FIRST_OPEN_TS,null);
    }

    public static void saveGameBusinessActiveTs(long ts){
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_GAME_BUSINESS_LAST_ACTIVE_TS, ts);
    }

    public static long getGameBusinessLastActiveTs(){
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_GAME_BUSINESS_LAST_ACTIVE_TS, 0L);
    }

    public static void saveServerAgreementConfigV2(AgreementConfigV2 cfg){
        String json = GsonUtils.obj2Json(cfg);
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_AGREEMENT_CONFIG_V2,json);
    }

    public static AgreementConfigV2 getServerAgreementConfigV2Cache(){
        String json = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_AGREEMENT_CONFIG_V2,null);
        return GsonUtils.json2Obj(json,AgreementConfigV2.class);
    }

    public static void setCurrentAgreementPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, enable);
    }

    public static boolean isCurrentAgreementPushServiceEnable() {
        // The general push flag passes true as its fallback argument while the day and night flags
        // below pass false, so before any value is stored they read as enabled and disabled
        // respectively.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, true);
    }

    public static void setCurrentKRDayPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE, enable);
    }

    public static boolean isCurrentKRDayPushServiceEnable() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE, false);
    }

    public static void setCurrentKRNightPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE, enable);
    }

    public static boolean isCurrentKRNightPushServiceEnable() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE, false);
    }

    /**
     * 存储区号信息
     * @param strJson 区号信息列表的Json
     */
    public static void saveAreaCodeInfoListJsonStr(String strJson) {
        // Empty or null JSON is ignored, so a stored list is never overwritten with nothing.
        if (!TextUtils.isEmpty(strJson)) {
            SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_AREA_CODE_INFO_LIST, strJson);
        }
    }

    /**
     * 获取区号信息列表
     * @return AreaCodeInfo list json string
     */
    public static String getAreaCodeInfoListJsonStr() {
        // Returns the raw JSON text; parsing it into a list is left to callers.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_AREA_CODE_INFO_LIST, null);
    }
}
