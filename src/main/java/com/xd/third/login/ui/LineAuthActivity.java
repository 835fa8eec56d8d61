/*
 * Runs a LINE login inside a short-lived Activity and reports the outcome on the local broadcast
 * channel "line" rather than through an activity result. onCreate reads the LINE channel id from
 * XDConfigManager and starts the LINE SDK login intent. onActivityResult maps the LINE response to
 * one of three status codes, sending the access token and user id as the payload on success. Every
 * path through onActivityResult ends in finish().
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.xd.sdk.common.entities.LineConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.AppUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LineAuthActivity extends Activity {
    /**
     * Only results carrying this code are decoded, but a result with any other code still closes
     * the activity.
     */
    private static final int REQUEST_CODE = 1;

    public static final String LINE_TOKEN = "xdg_line_token";
    /**
     * Payload key under which the LINE profile user id is sent (see onActivityResult).
     */
    public static final String LINE_SECRET = "xdg_line_secret";

    /**
     * Status codes sent as the broadcast's first argument: success 1, failure 0, cancel -1.
     * TwitterAuthActivity numbers its codes differently.
     */
    public static final int LINE_AUTH_SUCCESS = 1;
    public static final int LINE_AUTH_FAIL = 0;
    public static final int LINE_AUTH_CANCEL = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            try {
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        LineCredential lineCredential = result.getLineCredential();
                        LineProfile lineProfile = result.getLineProfile();
                        // The SDK reported success but left out the credential or the profile, so
                        // this is reported as a failure with an empty payload.
                        if (null == lineCredential || null == lineProfile) {
                            SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            // The token comes from the credential and the user id from the
                            // profile, which is why both were null-checked above.
                            params.put(LINE_TOKEN, lineCredential.getAccessToken().getTokenString());
                            params.put(LINE_SECRET, lineProfile.getUserId());
                            SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_SUCCESS, params);
                        }
                        break;
                    case CANCEL:
                        SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_CANCEL, new HashMap<String, Object>());
                        break;
                    // Every response code other than SUCCESS and CANCEL is reported as a failure
                    // with an empty payload.
                    default:
                        SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
                        break;
                }
            } catch (Exception e) {
                // Any exception while reading the result is logged and turned into a failure
                // broadcast, so the listener still gets an answer.
                XDLogger.e(e.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, new HashMap<String, Object>());
            }
        }
        // Runs for every result, including other request codes, so this activity never outlives
        // one login attempt.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LineConfig lineConfig = XDConfigManager.getInstance().getXdConfig().lineConfig;
        // Without a LINE config there is no channel id. A failure with an "error" message is
        // broadcast, and the activity closes before any login starts.
        if (null == lineConfig) {
            SimpleLocalBroadcastManager.getBroadCastManager("line").sendBroadcast(LINE_AUTH_FAIL, Collections.singletonMap("error", "line config is empty, please check XDConfig.json file"));
            finish();
            return;
        }
        Intent intent;
        // If the LINE app package is installed, the standard login intent is used; otherwise the
        // variant without LINE app authentication is used. Both request only the PROFILE scope.
        if (AppUtils.checkApkExist(this, "jp.naver.line.android")) {
            intent = LineLoginApi.getLoginIntent(this,
                    lineConfig.channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build());
        } else {
            intent = LineLoginApi.getLoginIntentWithoutLineAppAuth(this,
                    lineConfig.channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build());
        }
        // The outcome comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }
}
