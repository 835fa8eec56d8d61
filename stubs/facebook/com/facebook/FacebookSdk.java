// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (sign-in SDKs are not fetched): keeps the
// app id, client token and application context an app sets, and whether the SDK was initialized;
// log-in and app events refuse to run before that.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile boolean fullyInitialized;
    private static String applicationId;
    private static String clientToken;
    private static Context applicationContext;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;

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
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    public static synchronized Context getApplicationContext() {
        if (!initialized) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static synchronized boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled && autoInitEnabled;
    }

    public static synchronized void fullyInitialize() {
        fullyInitialized = initialized;
    }
}
