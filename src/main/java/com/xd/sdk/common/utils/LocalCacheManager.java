/*
 * Keeps SDK-wide local settings in key-value stores obtained from SP.getSP. Region info, server
 * config and agreement config V2 are turned into JSON by GsonUtils on save and parsed back by the
 * matching getter. Timestamps, push-consent flags, the area code list and the pay type are stored
 * as plain values. Most entries live in the store named SP_KEY_LOCAL_CONFIG, but the pay type uses
 * a store named by KEY_LOCAL_CONFIG. Each getter returns a fixed default until its key is written,
 * and initGameLaunchTimeFirst writes the first launch time only once.
 */
package com.xd.sdk.common.utils;

import android.text.TextUtils;

import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.common.config.XDGServerConfig;
import com.xd.sdk.common.entities.AgreementConfigV2;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.SP;

public class LocalCacheManager {

    /**
     * Holds the area code list as raw JSON text, never parsed here.
     */
    private static final String KEY_AREA_CODE_INFO_LIST = "key_area_code_info_list";
    /**
     * First-open time is kept as decimal text of epoch milliseconds, not as a long.
     */
    private static final String KEY_GAME_FIRST_OPEN_TS = "key_game_first_open_ts";

    private static final String KEY_LOCAL_AGREEMENT_CONFIG = "key_local_agreement_config";
    private static final String KEY_LOCAL_AGREEMENT_CONFIG_V2 = "key_local_agreement_config_v2";

    /**
     * This string serves twice: as the key of the server config inside the SP_KEY_LOCAL_CONFIG
     * store, and as the name of the separate store that holds the pay type.
     */
    private static final String KEY_LOCAL_CONFIG = "key_local_config";
    private static final String KEY_LOCAL_REGION_INFO = "key_local_region_info";
    private static final String KEY_LAST_USER_SELECTED_PAY_TYPE = "key_last_user_selected_pay_type";

    /**
     * Name of the store shared by every entry except the pay type.
     */
    private static final String SP_KEY_LOCAL_CONFIG = "sp_key_local_config";

    private static final String KEY_LAST_UPDATE_TOKEN_TIME = "key_last_update_token_time";

    /**
     * The general push flag defaults to true when unset, while the day and night flags below
     * default to false.
     */
    private static final String KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_push_service_enable";
    private static final String KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_day_push_service_enable";
    private static final String KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_night_push_service_enable";
    private static final String KEY_GAME_BUSINESS_LAST_ACTIVE_TS = "key_game_business_last_active_ts";


    /**
     * Returns null until saveAreaCodeInfoListJsonStr has stored non-empty text.
     */
    public static String getAreaCodeInfoListJsonStr() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_AREA_CODE_INFO_LIST, null);
    }

    /**
     * 0 means never saved; a saved 0 reads the same.
     */
    public static long getGameBusinessLastActiveTs() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_GAME_BUSINESS_LAST_ACTIVE_TS, 0L);
    }

    /**
     * Null until initGameLaunchTimeFirst has run once.
     */
    public static String getGameLaunchTime() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_GAME_FIRST_OPEN_TS, null);
    }

    public static long getLastUpdateTokenTime() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_LAST_UPDATE_TOKEN_TIME, 0L);
    }

    /**
     * Reads from the store named KEY_LOCAL_CONFIG, the same one saveUserSelectedPayType writes, so
     * the value is not found in the SP_KEY_LOCAL_CONFIG store.
     */
    public static String getLastUserSelectedPayType() {
        return SP.getSP(KEY_LOCAL_CONFIG).getString(KEY_LAST_USER_SELECTED_PAY_TYPE, null);
    }

    /**
     * Parses the JSON written by saveRegionInfo; when nothing was saved, null is handed to
     * GsonUtils.json2Obj.
     */
    public static XDGRegionInfo getRegionInfoCache() {
        String regionInfoJson = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_REGION_INFO, null);
        return GsonUtils.json2Obj(regionInfoJson, XDGRegionInfo.class);
    }

    public static AgreementConfigV2 getServerAgreementConfigV2Cache() {
        String agreementConfigJson = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_AGREEMENT_CONFIG_V2, null);
        return GsonUtils.json2Obj(agreementConfigJson, AgreementConfigV2.class);
    }

    public static XDGServerConfig getServerConfigCache() {
        String configCacheJson = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_CONFIG, null);
        return GsonUtils.json2Obj(configCacheJson, XDGServerConfig.class);
    }

    /**
     * Only a missing or empty stored value is replaced, so later calls keep the earliest launch
     * time.
     */
    public static void initGameLaunchTimeFirst() {
        String firstTs = getGameLaunchTime();
        if (TextUtils.isEmpty(firstTs)) {
            String openTs = String.valueOf(System.currentTimeMillis());
            SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_GAME_FIRST_OPEN_TS, openTs);
        }
    }

    /**
     * Unset means enabled; only setCurrentAgreementPushServiceEnable(false) turns it off.
     */
    public static boolean isCurrentAgreementPushServiceEnable() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, true);
    }

    public static boolean isCurrentKRDayPushServiceEnable() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE, false);
    }

    public static boolean isCurrentKRNightPushServiceEnable() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE, false);
    }

    /**
     * Null or empty input is ignored, so the previously saved list stays in place.
     */
    public static void saveAreaCodeInfoListJsonStr(String areaCodeInfoListJsonStr) {
        if(!TextUtils.isEmpty(areaCodeInfoListJsonStr)){
            SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_AREA_CODE_INFO_LIST, areaCodeInfoListJsonStr);
        }
    }

    /**
     * Overwrites unconditionally, so the last call wins.
     */
    public static void saveGameBusinessActiveTs(long gameBusinessActiveTs) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_GAME_BUSINESS_LAST_ACTIVE_TS, gameBusinessActiveTs);
    }

    public static void saveRegionInfo(XDGRegionInfo xdgRegionInfo) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_REGION_INFO, GsonUtils.obj2Json(xdgRegionInfo));
    }

    public static void saveServerAgreementConfigV2(AgreementConfigV2 agreementConfig) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_AGREEMENT_CONFIG_V2, GsonUtils.obj2Json(agreementConfig));
    }

    public static void saveServerConfig(XDGServerConfig xdgServerConfig) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_CONFIG, GsonUtils.obj2Json(xdgServerConfig));
    }

    /**
     * Null or empty input is ignored and the last non-empty choice remains.
     */
    public static void saveUserSelectedPayType(String userSelectedPayType) {
        if(!TextUtils.isEmpty(userSelectedPayType)){
            SP.getSP(KEY_LOCAL_CONFIG).putString(KEY_LAST_USER_SELECTED_PAY_TYPE, userSelectedPayType);
        }
    }

    public static void setCurrentAgreementPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, enable);
    }

    public static void setCurrentKRDayPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_DAY_PUSH_SERVICE_ENABLE, enable);
    }

    public static void setCurrentKRNightPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_NIGHT_PUSH_SERVICE_ENABLE, enable);
    }

    /**
     * Paired with getLastUpdateTokenTime; the caller chooses the unit of the stored number.
     */
    public static void setUpdateTokenTime(long updateTokenTime) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_LAST_UPDATE_TOKEN_TIME, updateTokenTime);
    }

}
