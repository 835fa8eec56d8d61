// Stand-in for Google Sign-In's account picker (play-services-auth's SignInHubActivity; sign-in SDKs
// are not fetched): lists the device's Google accounts (AccountManager, type com.google) as buttons
// and "Cancel". Choosing one answers with an ID token for the app's server client id: a JWT whose
// payload names the issuer, the audience (that client id), the account's Google id (sub, kept per
// e-mail on the device), the e-mail when asked for, and its issue and expiry times. Cancel or Back
// answers RESULT_CANCELED with no data, as the picker does.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS = "status";
    private static final String PREFS = "com.google.android.gms.signin.standin";
    /** Status DEVELOPER_ERROR: no server client id. */
    private static final int DEVELOPER_ERROR = 10;

    private final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId == null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, DEVELOPER_ERROR));
            finish();
            return;
        }
        boolean requestEmail = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
            Button button = new Button(this);
            button.setText(account.name);
            button.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken(account.name, clientId, requestEmail)));
                finish();
            });
            layout.addView(button);
        }
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private String idToken(String email, String clientId, boolean withEmail) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String sub = prefs.getString("sub:" + email, null);
        if (sub == null) {
            sub = "1" + String.format("%020d", random.nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("sub:" + email, sub).apply();
        }
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", sub)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (withEmail) {
                payload.put("email", email);
            }
            byte[] signature = new byte[32];
            random.nextBytes(signature);
            return encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8)) + "." + encode(signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
