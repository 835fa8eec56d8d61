/*
 * Gson wrapper for a response whose "configs" object maps to TDSConfig. It offers a plain getter
 * and setter, and its toString embeds that config's own toString.
 */
package com.xd.sdk.common.config;

import com.google.gson.annotations.SerializedName;

public class XDGServerConfig {

    @SerializedName("configs")
    private TDSConfig configs;

    public TDSConfig getConfigs() {
        return configs;
    }

    public void setConfigs(TDSConfig configs) {
        this.configs = configs;
    }

    @Override
    public String toString() {
        return "XDGServerConfig{" +
                "configs=" + configs +
                '}';
    }
}
