// Stand-in for ByteDance AppLog (com.bytedance.applog): checks and keeps the init config, the user
// unique id and the transport setting, and records every event with the user id current when it was
// logged (events logged before init are kept too, as the SDK queues them until it starts). Nothing is
// sent anywhere; the records are what it answers from.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static Context appContext;
    private static InitConfig initConfig;
    private static boolean encryptAndCompress = true;
    private static String userUniqueId;
    private static final List<JSONObject> events = new ArrayList<>();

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
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        initConfig = config;
        log("init aid: " + config.getAid() + ", channel: " + config.getChannel()
                + (activity != null ? ", launched by " + activity.getClass().getName() : ""), null);
    }

    public static synchronized void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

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
        events.add(record);
        log("onEventV3 " + record, null);
    }

    private static void log(String msg, Throwable throwable) {
        InitConfig config = initConfig;
        if (config != null && config.isLogEnable() && config.getLogger() != null) {
            config.getLogger().log(msg, throwable);
        }
    }
}
