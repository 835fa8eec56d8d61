// Stand-in for the Facebook SDK's com.facebook.FacebookActivity (sign-in SDKs are not fetched): the
// Facebook log-in screen. It names the app asking and the permissions, and offers "Continue" (as the
// device's Facebook user, whose id it keeps) and "Cancel". Continue answers with a new access token
// for that user (60 days), Cancel or Back with RESULT_CANCELED, as Facebook's screen does.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.List;

public class FacebookActivity extends Activity {
    public static final String EXTRA_APP_ID = "client_id";
    public static final String EXTRA_PERMISSIONS = "scope";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error_message";
    private static final long EXPIRES_IN = 60L * 24 * 3600;

    private final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        List<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (appId == null || appId.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "Invalid app ID"));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("App " + appId + " asks for " + permissions);
        Button proceed = new Button(this);
        proceed.setText("Continue");
        proceed.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ACCESS_TOKEN, "EAA" + hex(48))
                    .putExtra(EXTRA_USER_ID, deviceUserId())
                    .putExtra(EXTRA_EXPIRES_IN, EXPIRES_IN));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(text);
        layout.addView(proceed);
        layout.addView(cancel);
        setContentView(layout);
    }

    /** The Facebook user logged in on this device (made on first use). */
    private String deviceUserId() {
        SharedPreferences prefs = getSharedPreferences("com.facebook.standin.device", MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }
}
