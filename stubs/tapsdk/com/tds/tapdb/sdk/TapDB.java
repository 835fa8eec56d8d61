// Stand-in for the maker's analytics SDK (v3). It keeps everything in memory: the init settings, the
// user with its login properties, the role (server, name, level), the custom OAID and every tracked
// event with the properties it would send. The device id is made locally and kept stable. Nothing
// is tracked before init.
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import com.taptap.sdk.kit.internal.TapStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TapDB {

    private static final String TAG = "TapDB";

    private static String clientId;
    private static String channel;
    private static String gameVersion;
    private static boolean cn;
    private static JSONObject initProperties;

    private static String userId;
    private static JSONObject userProperties;
    private static String server;
    private static String name;
    private static Integer level;
    private static String customOAID;
    private static final List<JSONObject> events = new ArrayList<>();

    private TapDB() {
    }

    public static synchronized void init(Context context, String clientId, String channel, String gameVersion,
                                         boolean isCN, JSONObject properties) {
        if (clientId == null || clientId.isEmpty()) {
            Log.e(TAG, "init refused: client id is empty");
            return;
        }
        TapStandIn.attach(context);
        TapDB.clientId = clientId;
        TapDB.channel = channel;
        TapDB.gameVersion = gameVersion;
        TapDB.cn = isCN;
        TapDB.initProperties = properties;
    }

    public static String getDeviceId(Context context) {
        return TapStandIn.stableId("tapdb_device_id", context);
    }

    public static synchronized void setUser(String userId, JSONObject properties) {
        if (userId == null || userId.isEmpty()) {
            Log.w(TAG, "setUser ignored: empty user id");
            return;
        }
        TapDB.userId = userId;
        TapDB.userProperties = properties;
    }

    public static synchronized void setServer(String server) {
        TapDB.server = server;
    }

    public static synchronized void setName(String name) {
        TapDB.name = name;
    }

    public static synchronized void setLevel(int level) {
        TapDB.level = level;
    }

    public static synchronized void setCustomOAID(String oaid) {
        customOAID = oaid;
    }

    public static synchronized void trackEvent(String eventName, JSONObject properties) {
        if (clientId == null) {
            Log.w(TAG, "trackEvent ignored: not initialised");
            return;
        }
        if (eventName == null || eventName.isEmpty()) {
            Log.w(TAG, "trackEvent ignored: empty event name");
            return;
        }
        try {
            JSONObject merged = new JSONObject();
            copy(initProperties, merged);
            copy(properties, merged);
            JSONObject event = new JSONObject()
                    .put("name", eventName)
                    .put("user_id", userId)
                    .put("server", server)
                    .put("time", System.currentTimeMillis())
                    .put("properties", merged);
            events.add(event);
        } catch (JSONException e) {
            Log.w(TAG, "trackEvent failed: " + e.getMessage());
        }
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.opt(key));
        }
    }
}
