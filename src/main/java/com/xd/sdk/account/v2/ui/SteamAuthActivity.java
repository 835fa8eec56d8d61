/*
 * Subclass of BaseAuthActivity that watches for navigation to its fixed callback URL, gathers the
 * grant type, state and token from the callback's query and fragment, and broadcasts them as a
 * success on its own channel. Any problem reading the callback becomes a failure broadcast with a
 * reason, and in either case the screen finishes.
 */
package com.xd.sdk.account.v2.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.HttpUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SteamAuthActivity extends BaseAuthActivity {
    // 登录流程中第三方账号授权回调参数
    public static final String KEY_GRANT_TYPE = "grantType";
    public static final String KEY_STATE = "state";
    // 第三方登录后的token
    public static final String KEY_TOKEN = "token";

    public static final String STEAM_AUTH_BROADCAST_NAME = "broadcast_steam_auth";

    /**
     * Prefix that marks the result page; only URLs starting with it are handled.
     */
    public final static String STEAM_AUTH_CALLBACK_URL = "https://api.auth.example/v1/auth/steam/callback";

    @Override
    String getBroadcastName() {
        return STEAM_AUTH_BROADCAST_NAME;
    }

    @Override
    boolean handleOverrideUrlLoading(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith(STEAM_AUTH_CALLBACK_URL)) {
            String reason = null;
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    Bundle params = HttpUtils.parseUrlQueryString(uri.getQuery(), false);
                    // Fragment entries overwrite query entries with the same key, so a token
                    // present in both places is taken from the fragment.
                    params.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));

                    // Success needs any parameter at all, not these three in particular; each
                    // missing key is broadcast as null.
                    if (!params.isEmpty()) {
                        Map<String, Object> authData = new HashMap<>(3);
                        authData.put(KEY_GRANT_TYPE, params.getString(KEY_GRANT_TYPE));
                        authData.put(KEY_STATE, params.getString(KEY_STATE));
                        authData.put(KEY_TOKEN, params.getString(KEY_TOKEN));

                        SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS, authData);
                        finish();

                        // True keeps the WebView from loading the callback page once the result
                        // has been taken.
                        return true;
                    } else {
                        reason = "login result is empty, uri :" + uri;
                    }
                } else {
                    reason = "login result uri is null, current url is: " + url;
                }
            } catch (Exception e) {
                XDLogger.e("SteamAuth, " + "handleOverrideUrlLoading error" + e);
                // The exception message becomes the failure reason and may be null.
                reason = e.getMessage();
            }

            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", reason));
            finish();
        }
        // Returns false for every URL that is not the callback, and also after a failure
        // broadcast.
        return false;
    }
}
