// Stand-in for Tencent's GDT user-action SDK (com.qq.gdt.action): checks the data source (user action
// set id, secret key) given at init and keeps its set id and the user unique id, and writes every
// action logged after init, with the user id current at that moment, to the log. Nothing is sent or
// kept. The click id of an install is matched on the vendor's servers; a local run has none, so
// getClickID answers null.
package com.qq.gdt.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTAction {
    private static Context appContext;
    private static String userActionSetId;
    private static String userUniqueId;

    public static synchronized void init(Context context, String userActionSetID, String secretKey) {
        if (context == null) {
            throw new IllegalArgumentException("GDTAction init: context is null");
        }
        if (TextUtils.isEmpty(userActionSetID) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("GDTAction init: userActionSetID or appSecretKey is empty");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        userActionSetId = userActionSetID;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static synchronized void logAction(String actionType, JSONObject params) {
        if (appContext == null) {
            throw new IllegalStateException("GDTAction logAction: not initialized");
        }
        if (TextUtils.isEmpty(actionType)) {
            throw new IllegalArgumentException("GDTAction logAction: action type is empty");
        }
        JSONObject record = new JSONObject();
        try {
            record.put("action_type", actionType);
            record.put("params", params != null ? new JSONObject(params.toString()) : JSONObject.NULL);
            record.put("user_unique_id", userUniqueId != null ? userUniqueId : JSONObject.NULL);
            record.put("user_action_set_id", userActionSetId);
        } catch (JSONException e) {
            throw new IllegalArgumentException("GDTAction logAction: " + e.getMessage(), e);
        }
        Log.d("GDTAction", "logAction " + record);
    }

    public static String getClickID(Context context) {
        // No ad click has been matched to this install in a local run.
        return null;
    }

    public static synchronized void setUserUniqueId(String id) {
        userUniqueId = id;
    }
}
