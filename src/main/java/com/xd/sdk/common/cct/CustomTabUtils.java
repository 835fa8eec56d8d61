/*
 * Helpers for Chrome Custom Tabs. One builds the redirect URL scheme from the configured client
 * id. The other picks an installed Chrome build that offers the Custom Tabs service. The redirect
 * URL is computed once and then served from a static cache for the rest of the process.
 */
package com.xd.sdk.common.cct;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CustomTabUtils {

    private static final String[] CHROME_PACKAGES = {
            "com.android.chrome",
            "com.chrome.canary",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.google.android.apps.chrome"
    };
    /**
     * Null until the first successful getCCTRedirectUrl call; after that it is never reset.
     */
    private static String sCCTRedirectUrl;

    public static String getCCTRedirectUrl() {
        if (sCCTRedirectUrl != null) {
            return sCCTRedirectUrl;
        }
        String xdClientId = XDConfigManager.getInstance().getXDClientId();
        // A null or empty id throws before anything is cached, so a later call tries again.
        if (TextUtils.isEmpty(xdClientId)) {
            throw new IllegalArgumentException("your xd client id is empty, please check!");
        }
        sCCTRedirectUrl = "xd" + xdClientId.toLowerCase(Locale.US) + "://xdcctwebpay";
        return sCCTRedirectUrl;
    }

    public static String getChromePackage() {
        Intent activityIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        PackageManager pm = LifeUtil.getApp().getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentServices(activityIntent, 0);
        if (resolved != null) {
            // Returns the first resolved service, in the order PackageManager gives, whose package
            // is on the Chrome list; any other browser that provides the service is ignored.
            Set<String> chromePkgSet = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
            for (ResolveInfo info : resolved) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null && chromePkgSet.contains(serviceInfo.packageName)) {
                    return serviceInfo.packageName;
                }
            }
        }
        // Also reached when the query returns null or when no listed Chrome package offers the
        // service.
        return null;
    }

}
