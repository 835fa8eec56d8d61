// Stand-in for the maker's client SDK (v3) bootstrap: init checks and keeps the configuration that
// the login stand-in reads.
package com.tapsdk.bootstrap;

import android.app.Activity;

import standin.tapsdk.TapStandIn;
import com.tds.common.entities.TapConfig;

public final class TapBootstrap {

    private static volatile TapConfig config;

    private TapBootstrap() {
    }

    public static void init(Activity activity, TapConfig tapConfig) {
        if (activity == null || tapConfig == null) {
            throw new IllegalArgumentException("activity and config are required");
        }
        String clientId = tapConfig.getClientId();
        if (clientId == null || clientId.isEmpty()) {
            throw new IllegalArgumentException("client id is empty");
        }
        TapStandIn.attach(tapConfig.getContext() != null ? tapConfig.getContext() : activity);
        config = tapConfig;
    }

    /** The configuration of the last successful init; null before it. */
    public static TapConfig getConfig() {
        return config;
    }
}
