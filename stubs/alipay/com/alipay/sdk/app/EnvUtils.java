// Stand-in for the Alipay client SDK (com.alipay.sdk.app.EnvUtils): which Alipay the payments go to,
// the live one or the sandbox one.
package com.alipay.sdk.app;

public final class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum value) {
        env = value == null ? EnvEnum.ONLINE : value;
    }

    static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
