/*
 * Custom Tab used for web payment. It restyles the builder that XDCustomTab set up. openCustomTab
 * first lets the base class build and launch the intent, then queries PackageManager for
 * activities matching that intent. It passes the first match to the "XDPayment" service's
 * logCallCCTPageInfo method through IscServiceManager. A failed query or an IscException is only
 * logged and does not change the returned launch result.
 */
package com.xd.sdk.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.sdk.common.AppResources;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.List;

public class WebPayCustomTab extends XDCustomTab {

    public WebPayCustomTab(String url, CustomTabsSession session) {
        super(url, session);
        // The toolbar color -1 is the ARGB int 0xFFFFFFFF, which is opaque white. Sharing is
        // turned off, the tab slides in from the right, and the URL bar can hide while scrolling.
        customTabsIntentBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().
                setToolbarColor(-1).
                build())
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setStartAnimations(LifeUtil.getApp(), AppResources.anim.slide_in_right, 0)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true);
    }

    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        try {
            return LifeUtil.getApp().getPackageManager()
                    .queryIntentActivities(intent, 0);
        } catch (Exception e) {
            XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        // Null means the query threw an exception, so callers check for null as well as for an
        // empty list.
        return null;
    }

    @Override
    public boolean openCustomTab(Activity activity, String customTabPackage) {
        boolean isSuccess = super.openCustomTab(activity, customTabPackage);
        // The base call builds resultCCTIntent before it tries to launch, so resolution and
        // logging run even when the launch failed.
        if (resultCCTIntent != null) {
            List<ResolveInfo> resolveInfoList = resolveCCTIntent(resultCCTIntent.intent);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                try {
                    // Only the first resolved activity is reported.
                    IscServiceManager.getService("XDPayment")
                            .getMethod("logCallCCTPageInfo")
                            .call(resolveInfoList.get(0));
                } catch (IscException e) {
                    XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
                }
            }
        }
        return isSuccess;
    }
}
