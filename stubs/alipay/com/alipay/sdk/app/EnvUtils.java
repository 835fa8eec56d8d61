/*
 * Stand-in for the Alipay SDK's environment switch (com.alipay.sdk.app.EnvUtils), which no public
 * registry serves. Only the members the SDK calls.
 */
package com.alipay.sdk.app;

public final class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    static boolean isSandbox() {
        return env == EnvEnum.SANDBOX;
    }
}
