// Stand-in for the LINE SDK's log-in screen (LineAuthenticationActivity; sign-in SDKs are not
// fetched): names the channel and the scopes asked for and offers "Continue" (as the device's LINE
// user, whose id it keeps) and "Cancel". Continue answers with a new access token and that user's
// id, Cancel or Back with CANCEL, as LINE's screen does; no channel id answers an
// AUTHENTICATION_AGENT_ERROR.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

public class LineAuthenticationActivity extends Activity {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_LINE_APP = "line_app";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null || channelId.isEmpty()) {
            answer("AUTHENTICATION_AGENT_ERROR", null, null);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Channel " + channelId + " asks for " + getIntent().getStringArrayListExtra(EXTRA_SCOPES));
        Button proceed = new Button(this);
        proceed.setText("Continue");
        proceed.setOnClickListener(v -> answer("SUCCESS", hex(40), deviceUserId()));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer("CANCEL", null, null));
        layout.addView(text);
        layout.addView(proceed);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer("CANCEL", null, null);
    }

    private void answer(String code, String token, String userId) {
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_RESPONSE_CODE, code)
                .putExtra(EXTRA_ACCESS_TOKEN, token)
                .putExtra(EXTRA_USER_ID, userId));
        finish();
    }

    /** The LINE user logged in on this device (made on first use). */
    private String deviceUserId() {
        SharedPreferences prefs = getSharedPreferences("com.linecorp.linesdk.standin.device", MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = "U" + hex(32);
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
