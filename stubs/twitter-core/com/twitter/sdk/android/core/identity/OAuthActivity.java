// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): Twitter's authorization screen. Names the app (its consumer key) and offers "Authorize app" (as
// the device's Twitter user, whose id and screen name it keeps) and "Cancel". Authorize answers with
// an access token ("<user id>-<random>", as Twitter's are) and secret, Cancel or Back with
// RESULT_CANCELED.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

public class OAuthActivity extends Activity {
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_SECRET = "ts";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";

    private final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Authorize " + getIntent().getStringExtra(EXTRA_CONSUMER_KEY) + " to use your account?");
        Button proceed = new Button(this);
        proceed.setText("Authorize app");
        proceed.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("com.twitter.standin.device", MODE_PRIVATE);
            long userId = prefs.getLong("user_id", 0);
            if (userId == 0) {
                userId = 1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L;
                prefs.edit().putLong("user_id", userId).apply();
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_TOKEN, userId + "-" + random(40))
                    .putExtra(EXTRA_SECRET, random(45))
                    .putExtra(EXTRA_USER_ID, userId)
                    .putExtra(EXTRA_SCREEN_NAME, "player" + userId % 100000));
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

    private String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
