/*
 * Stand-in for the AppsFlyer SDK's entry class, which no public registry serves. It keeps only
 * what the SDK calls: handing over the push token AppsFlyer uses to measure uninstalls (there is
 * no AppsFlyer server here, so it is checked and logged).
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        if (context == null || token == null || token.isEmpty()) {
            Log.w("AppsFlyerLib", "updateServerUninstallToken ignored: no context or token");
            return;
        }
        Log.d("AppsFlyerLib", "uninstall token updated");
    }
}
