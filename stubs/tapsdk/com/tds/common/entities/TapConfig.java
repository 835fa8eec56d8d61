// Stand-in for the maker's client SDK (v3) init configuration and its builder.
package com.tds.common.entities;

import android.content.Context;

public final class TapConfig {
    private final Context context;
    private final int regionType;
    private final String clientId;
    private final String clientToken;
    private final String serverUrl;

    private TapConfig(Builder builder) {
        context = builder.context;
        regionType = builder.regionType;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        serverUrl = builder.serverUrl;
    }

    public Context getContext() {
        return context;
    }

    /** 0 for CN, 1 for everywhere else. */
    public int getRegionType() {
        return regionType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static final class Builder {
        private Context context;
        private int regionType;
        private String clientId;
        private String clientToken;
        private String serverUrl;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
