/*
 * Lazily created singleton that stores Firebase message switches in the "firebase_config" SP
 * store. Each setter writes the key built as base name + "_" + appId. Each getter reads that
 * per-app key and, when it is missing, falls back to the bare FIREBASE_MESSAGE_ENABLED key and
 * then to false.
 */
package com.xd.intl.common.firebase;

import com.xd.sdk.core.utils.SP;

public class FirebaseConfigManager {
    private static final String FIREBASE_CONFIG = "firebase_config";
    private static final String FIREBASE_MESSAGE_ENABLED = "firebase_message_enabled";
    private static final String FIREBASE_KR_DAY_MESSAGE_ENABLED = "firebase_kr_day_message_enabled";
    private static final String FIREBASE_KR_NIGHT_MESSAGE_ENABLED = "firebase_kr_night_message_enabled";

    private FirebaseConfigManager() {
        // The SP store is opened once, when the holder class first creates the instance.
        mSp = SP.getSP(FIREBASE_CONFIG);
    }

    public static FirebaseConfigManager getInstance() {
        return FirebaseConfigManager.SingletonHolder.INSTANCE;
    }

    public void enableFirebaseMessage(String appId, boolean enabled) {
        // For appId "123" this writes "firebase_message_enabled_123"; none of the shown setters
        // writes the bare global key that the getters fall back to.
        mSp.putBoolean(FIREBASE_MESSAGE_ENABLED + "_" + appId, enabled);

    }

    public boolean isFirebaseMessageEnabled(String appId) {
        // 找不到该应用的配置时，用全局配置备用
        boolean configEnabled = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_MESSAGE_ENABLED + "_" + appId, configEnabled);
    }

    public void enableFirebaseKrDayMessage(String appId, boolean enabled) {
        mSp.putBoolean(FIREBASE_KR_DAY_MESSAGE_ENABLED + "_" + appId, enabled);
    }

    public boolean isFirebaseKrDayMessageEnabled(String appId) {
        // 找不到该应用的配置时，用全局配置备用
        boolean configEnabled = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_KR_DAY_MESSAGE_ENABLED + "_" + appId, configEnabled);
    }

    public void enableFirebaseKrNightMessage(String appId, boolean enabled) {
        mSp.putBoolean(FIREBASE_KR_NIGHT_MESSAGE_ENABLED + "_" + appId, enabled);
    }

    public boolean isFirebaseKrNightMessageEnabled(String appId) {
        // 找不到该应用的配置时，用全局配置备用
        boolean configEnabled = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_KR_NIGHT_MESSAGE_ENABLED + "_" + appId, configEnabled);
    }

    SP mSp;

    /**
     * INSTANCE is created when this holder class initializes on the first getInstance call, and
     * the JVM runs that class initialization once.
     */
    private static class SingletonHolder {
        static FirebaseConfigManager INSTANCE = new FirebaseConfigManager();
    }
}
