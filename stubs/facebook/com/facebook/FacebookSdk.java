// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (the SDK is not fetched): keeps the app id
// and client token an app sets, and whether the SDK was initialized; log-in, share and app events
// refuse to run before that.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static String applicationId;
    private static String clientToken;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        if (TextUtils.isEmpty(applicationId)) {
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        if (TextUtils.isEmpty(clientToken)) {
            throw new FacebookException("A valid Facebook client token must be set in the AndroidManifest.xml or set by calling FacebookSdk.setClientToken before initializing the sdk.");
        }
        initialized = true;
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
