/*
 * Bridges push features to native code. Push data and permission results are turned into plain
 * values or JSON strings and handed to native callbacks. Each request carries a caller-chosen
 * callback ID, and that ID is passed back unchanged so the native side can match each reply to its
 * request.
 */
package com.xd.sdk.push;

import android.app.Activity;

import com.xd.XDGThreadHelper;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.push.callback.XDGPushCallback;

import java.util.Map;

import org.json.JSONObject;

public class XDGPushUE {

    public static String getLatestPushData() {
        Map<String, String> pushData = XDGPush.getLatestPushData();
        // With no push data yet the native side gets "{}" rather than null, so it can always parse
        // the result as a JSON object.
        if (pushData == null) {
            return "{}";
        }
        JSONObject o = new JSONObject(pushData);
        return o.toString();
    }

    public static void requestPermission(final Activity activity, final int callbackID) {
        // The permission request is posted to the main thread, so the native callback fires later
        // and never inside this call.
        XDGThreadHelper.runOnMainThread(
                () -> XDGPush.requestPermission(activity, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean, XDGError xdgError) {
                        // A null Boolean counts as a refusal, because native code takes a
                        // primitive boolean.
                        XDGPushUE.onRequestPermissionCallback(aBoolean != null && aBoolean, xdgError, callbackID);
                    }
                }));
    }

    public static void setPushHandler(final int callbackID) {
        XDGPush.setPushCallback(new XDGPushCallback() {
            @Override
            public void onOpened(String title, String content, Map<String, String> data) {
                // Unlike getLatestPushData, a null data map is sent as an empty string, not "{}",
                // so native code must handle both forms.
                XDGPushUE.onPushReceivedCallback(title, content, data == null ? "" : new JSONObject(data).toString(), callbackID);
            }
        });
    }

    public static native void onPushReceivedCallback(String title, String content, String data, int callbackID);

    public static native void onRequestPermissionCallback(boolean success, XDGError error, int callbackID);

}
