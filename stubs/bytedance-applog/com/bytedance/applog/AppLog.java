// Stand-in for ByteDance AppLog (com.bytedance.applog): checks and keeps the init config and the user
// unique id, and writes every event, with the user id current when it was logged, to the config's
// logger. Nothing is sent or kept.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLog {
    private static InitConfig initConfig;
    private static String userUniqueId;

    public static void init(Context context, InitConfig config) {
        init(context, config, null);
    }

    public static synchronized void init(Context context, InitConfig config, Activity activity) {
        if (context == null) {
            throw new IllegalArgumentException("AppLog init: context is null");
        }
        if (config == null || TextUtils.isEmpty(config.getAid())) {
            throw new IllegalArgumentException("AppLog init: app id is empty");
        }
        if (TextUtils.isEmpty(config.getChannel())) {
            throw new IllegalArgumentException("AppLog init: channel is empty");
        }
        if (initConfig != null) {
            log("AppLog has been initialized, init ignored", null);
            return;
        }
        initConfig = config;
        log("init aid: " + config.getAid() + ", channel: " + config.getChannel()
                + (activity != null ? ", launched by " + activity.getClass().getName() : ""), null);
    }

    /** Nothing is sent, so there is no transport to set. */
    public static synchronized void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    /**
     * The AppLog SDK queues events and uploads them later from a background worker; in this stub
     * each record goes to the logger at once, on the caller's thread and under the class lock.
     */
    public static synchronized void onEventV3(String event, JSONObject params) {
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("AppLog onEventV3: event name is empty");
        }
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params != null ? new JSONObject(params.toString()) : JSONObject.NULL);
            record.put("user_unique_id", userUniqueId != null ? userUniqueId : JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalArgumentException("AppLog onEventV3: " + e.getMessage(), e);
        }
        log("onEventV3 " + record, null);
    }

    private static void log(String msg, Throwable throwable) {
        InitConfig config = initConfig;
        if (config != null && config.isLogEnable() && config.getLogger() != null) {
            config.getLogger().log(msg, throwable);
        }
    }
}
