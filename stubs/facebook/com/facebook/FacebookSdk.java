// Stand-in for the Facebook SDK's core (com.facebook.FacebookSdk): the app id and client token the
// SDK works with, and whether it has been initialised with them.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(clientToken)) {
            throw new FacebookException("A Facebook app id and client token must be set before the SDK is initialized");
        }
        initialized = true;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
