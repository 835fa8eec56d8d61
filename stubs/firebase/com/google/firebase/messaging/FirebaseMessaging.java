/*
 * Stand-in for Firebase Cloud Messaging's entry class. The registration token is made on the
 * device on first request (there is no FCM server here) and kept in the app's preferences; a new
 * token is handed to the app's messaging service (the one declared for
 * com.google.firebase.MESSAGING_EVENT) as FCM does, through its onNewToken.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Context context;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Throws IllegalStateException when the default FirebaseApp was not made. */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** Completes off the calling thread with this app install's token. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            SharedPreferences prefs = context.getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString("token", token).commit();
                deliverNewToken(token);
            }
            source.setResult(token);
        });
        return source.getTask();
    }

    private void deliverNewToken(String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(query, 0);
        if (service != null) {
            context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra("token", token));
        }
    }
}
