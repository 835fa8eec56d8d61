// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): keeps the dev key and the customer
// user id, makes and keeps the install's AppsFlyer id in the app's preferences, and records each
// event it would send (only once init gave it a dev key and start ran, as the SDK sends nothing
// before), and takes the push token AppsFlyer uses to measure uninstalls. Attribution answers
// come from AppsFlyer's servers, so the listener is never called. Nothing leaves the device.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** An event as the SDK would send it: name, values and the customer user id at that time. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }

    private String devKey;
    private boolean started;
    private boolean debugLog;
    private String customerUserId;
    private final List<Event> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "init: dev key is missing");
            return this;
        }
        devKey = key;
        return this;
    }

    public synchronized void start(Context context) {
        if (devKey == null) {
            Log.w(TAG, "start: init was not called with a dev key");
            return;
        }
        if (started) {
            return;
        }
        started = true;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            Log.w(TAG, "logEvent: context or event name missing");
            return;
        }
        if (!started) {
            Log.w(TAG, "logEvent " + eventName + ": the SDK was not started");
            return;
        }
        Map<String, Object> values = eventValues == null ? new LinkedHashMap<>() : new LinkedHashMap<>(eventValues);
        events.add(new Event(eventName, values, customerUserId));
        if (debugLog) {
            Log.d(TAG, "logEvent " + eventName + " " + values);
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        if (context == null || token == null || token.isEmpty()) {
            Log.w(TAG, "updateServerUninstallToken ignored: no context or token");
            return;
        }
        Log.d(TAG, "uninstall token updated");
    }

    /** The events sent so far, oldest first. */
    public synchronized List<Event> sentEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
