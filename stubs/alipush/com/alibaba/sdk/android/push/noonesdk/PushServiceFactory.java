/*
 * Stand-in for Alibaba Cloud mobile push's entry class, which no public registry serves. init
 * keeps the app's context; the push service it hands out registers the device locally.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.security.SecureRandom;
import java.util.Locale;

public final class PushServiceFactory {

    private static volatile Context appContext;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            if (appContext == null) {
                callback.onFailed("NOT_INIT", "PushServiceFactory.init was not called");
                return;
            }
            callback.onSuccess("success");
        }

        /** The id made on first use and kept in the app's preferences; null before init. */
        @Override
        public String getDeviceId() {
            Context context = appContext;
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences("alipush_standin", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    hex.append(String.format(Locale.ROOT, "%02x", b));
                }
                id = hex.toString();
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    };

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
