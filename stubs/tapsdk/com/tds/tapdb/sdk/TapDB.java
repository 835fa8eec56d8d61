// Stand-in for the maker's analytics SDK (v3). It keeps what goes into an event (the client id and
// init properties, the user id, the role's server) and writes every tracked event with the
// properties it would send to the log; nothing is sent or kept. The device id is made locally and
// kept stable. Nothing is tracked before init.
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import standin.tapsdk.TapStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class TapDB {

    private static final String TAG = "TapDB";

    private static String clientId;
    private static JSONObject initProperties;

    private static String userId;
    private static String server;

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
    }

    public static synchronized void setServer(String server) {
        TapDB.server = server;
    }

    /** The role's name and level, and the OAID, go into no event of the stand-in. */
    public static synchronized void setName(String name) {
    }

    public static synchronized void setLevel(int level) {
    }

    public static synchronized void setCustomOAID(String oaid) {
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
            Log.d(TAG, "trackEvent " + event);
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
