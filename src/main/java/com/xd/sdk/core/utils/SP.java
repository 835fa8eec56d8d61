/*
 * A thin wrapper over one named, private SharedPreferences file of the application from
 * LifeUtil.getApp(); getSP builds a new wrapper on each call. Typed getters return the given
 * default when the key is absent. A key stored under another type makes the typed getter throw
 * ClassCastException. Every put, remove and clear goes through apply, so the change is visible in
 * memory at once and written to disk in the background.
 */
package com.xd.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 封装：按名字取一份 SP，读写都落在应用的 SharedPreferences 上
 */
public final class SP {

    private final SharedPreferences preferences;

    private SP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SP getSP(String name) {
        return new SP(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * The returned map must be treated as read-only, because changing it does not alter the stored
     * values.
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
}
