// Stand-in for the maker's client SDK (v3) init configuration and its builder.
package com.tds.common.entities;

import android.content.Context;

public final class TapConfig {
    private final Context context;
    private final int regionType;
    private final String clientId;

    private TapConfig(Builder builder) {
        context = builder.context;
        regionType = builder.regionType;
        clientId = builder.clientId;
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

    public static final class Builder {
        private Context context;
        private int regionType;
        private String clientId;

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

        /** The token and the server url are for the maker's servers, which the stand-in never calls. */
        public Builder withClientToken(String clientToken) {
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
