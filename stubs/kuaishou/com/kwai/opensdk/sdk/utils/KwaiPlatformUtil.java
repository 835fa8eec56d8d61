// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.utils): the Kuaishou apps by platform
// name ("kwai_app" Kuaishou, "nebula_app" Kuaishou Lite) and which of them are installed.
package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class KwaiPlatformUtil {
    private KwaiPlatformUtil() {
    }

    public static String getPlatformPackageName(String platform) {
        if ("kwai_app".equals(platform)) {
            return "com.smile.gifmaker";
        }
        if ("nebula_app".equals(platform)) {
            return "com.kuaishou.nebula";
        }
        return null;
    }

    public static ArrayList<String> validateAppInstalled(Context context, String[] platforms) {
        ArrayList<String> installed = new ArrayList<>();
        for (String platform : platforms) {
            String packageName = getPlatformPackageName(platform);
            try {
                if (packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                    installed.add(platform);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }
}
