/*
 * Holds process-wide SDK settings as static fields with defaults: the API environment, log
 * debugging, agreement UI switches, logout button visibility, the config file name and the target
 * country or region. Setters only change what later reads return. The KR agreement flag and the
 * target region are coupled, so the order of calls to their setters decides the final region.
 */
package com.xd.sdk.core.utils;

import android.text.TextUtils;

public class EnvHelper {

    public enum EnvEnum {
        Product,
        Dev
    }

    /**
     * Defaults to Product, so isReleaseEnv is true until setApiEnv(Dev) is called.
     */
    private static EnvEnum currentEnv = EnvEnum.Product;
    private static boolean logDebuggable = false;
    private static boolean isAgreementUIEnable = true;
    private static boolean isHideLogoutButton = false;
    private static boolean isSpecialKRAgreementUI = false;
    private static String userDefineConfigFileName;
    private static String targetCountryOrRegion;

    private static final String defaultConfigFileName = "XDConfig.json";

    public static boolean isLogDebuggable() {
        return logDebuggable;
    }

    public static void setLogDebuggable(boolean logDebuggable) {
        EnvHelper.logDebuggable = logDebuggable;
    }

    public static boolean isReleaseEnv() {
        return currentEnv == EnvEnum.Product;
    }

    /**
     * 设置API环境
     */
    public static void setApiEnv(EnvEnum env) {
        // Any value other than Dev, including null, selects Product.
        if (env == EnvEnum.Dev) {
            currentEnv = EnvEnum.Dev;
        } else {
            currentEnv = EnvEnum.Product;
        }
    }

    public static boolean isIsAgreementUIEnable() {
        return isAgreementUIEnable;
    }

    public static void setAgreementUIEnable(boolean agreementUIEnable) {
        isAgreementUIEnable = agreementUIEnable;
    }

    public static boolean isHideLogoutButton() {
        return isHideLogoutButton;
    }

    public static void setHideLogoutButton(boolean hideLogoutButton) {
        isHideLogoutButton = hideLogoutButton;
    }


    public static String getConfigFileName() {
        // A null or empty custom name falls back to "XDConfig.json", so passing "" to
        // updateConfigFileName restores the default.
        if (TextUtils.isEmpty(userDefineConfigFileName)){
            return defaultConfigFileName;
        }

        return userDefineConfigFileName;
    }

    /**
     * 设置自定义配置文件名
     * @param configFileName 文件名
     */
    public static void updateConfigFileName(String configFileName) {
        userDefineConfigFileName = configFileName;
    }

    public static boolean isIsSpecialKRAgreementUI() {
        return isSpecialKRAgreementUI;
    }

    public static void setSpecialKRAgreementUI(boolean isSpecialKRAgreementUI) {
        EnvHelper.isSpecialKRAgreementUI = isSpecialKRAgreementUI;
        // Enabling the flag sets the region to "KR", and disabling it clears the region to null.
        // Either way, a value set earlier through setTargetCountryOrRegion is overwritten, so the
        // last call wins.
        if (isSpecialKRAgreementUI){
            targetCountryOrRegion = "KR";
        } else {
            targetCountryOrRegion = null;
        }
    }

    public static String getTargetCountryOrRegion() {
        return EnvHelper.targetCountryOrRegion;
    }

    /**
     * Changes only the region; the KR agreement flag keeps its current value.
     */
    public static void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.targetCountryOrRegion = targetCountryOrRegion;
    }
}
