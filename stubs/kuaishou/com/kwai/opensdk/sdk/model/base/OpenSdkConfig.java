// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.base): how the app is started.
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
    public final boolean newTask;
    public final boolean clearTask;

    private OpenSdkConfig(Builder builder) {
        newTask = builder.newTask;
        clearTask = builder.clearTask;
    }

    public static class Builder {
        private boolean newTask;
        private boolean clearTask;

        public Builder setGoToMargetAppNotInstall(boolean value) {
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean value) {
            return this;
        }

        public Builder setSetNewTaskFlag(boolean value) {
            newTask = value;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean value) {
            clearTask = value;
            return this;
        }

        public Builder setShowDefaultLoading(boolean value) {
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
