/*
 * Opens a URL in a Custom Tab from an Activity by wrapping a CustomTabsIntent.Builder. The
 * constructor parses the URL and prepares the builder, which can be tied to a session.
 * openCustomTab builds the intent, keeps it for subclasses, can pin it to one browser package, and
 * launches it.
 */
package com.xd.sdk.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

public class XDCustomTab {

    protected Uri uri;
    protected CustomTabsIntent.Builder customTabsIntentBuilder;
    /**
     * Null until openCustomTab runs; each call builds it again from the builder.
     */
    protected CustomTabsIntent resultCCTIntent;

    public XDCustomTab(String url) {
        this(url, null);
    }

    public XDCustomTab(String url, CustomTabsSession session) {
        uri = Uri.parse(url);
        customTabsIntentBuilder = new CustomTabsIntent.Builder(session)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().build());
    }

    public boolean openCustomTab(Activity activity, String customTabPackage) {
        resultCCTIntent = customTabsIntentBuilder.build();
        // A null or empty package leaves the choice of browser to the system.
        if (!TextUtils.isEmpty(customTabPackage)) {
            resultCCTIntent.intent.setPackage(customTabPackage);
        }
        boolean isSuccess = false;
        try {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("PayWithWeb launch cct url: " + uri.toString());
            }
            resultCCTIntent.launchUrl(activity, uri);
            isSuccess = true;
        } catch (ActivityNotFoundException e) {
            XDLogger.e("Custom Tab open failed : " + e.getMessage());
        }
        return isSuccess;
    }

}
