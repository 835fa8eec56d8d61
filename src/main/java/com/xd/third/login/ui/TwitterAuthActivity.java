/*
 * Runs a Twitter login inside its own Activity and reports the result on the local broadcast
 * channel "twitter". onCreate reads the consumer key and secret from XDConfigManager, initializes
 * the Twitter SDK with them and starts TwitterAuthClient.authorize. onActivityResult hands
 * returned results to that client, which then calls the success or failure callback. Each callback
 * broadcasts a code and a payload, then finishes the activity.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.xd.sdk.common.entities.TwitterConfig;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterAuthActivity extends Activity {
    public static final String TWITTER_TOKEN = "xdg_twitter_token";
    public static final String TWITTER_SECRET = "xdg_twitter_secret";
    /**
     * Here success is 0 and failure is 1, the reverse of LineAuthActivity's numbering, and there
     * is no separate cancel code.
     */
    public static final int TWITTER_AUTH_SUCCESS = 0;
    public static final int TWITTER_AUTH_FAIL = 1;

    /**
     * Set in onCreate only after the config check passes, so it stays null when the config is
     * missing; onActivityResult guards against that.
     */
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (twitterAuthClient != null) {
            // The client needs the returned intent to finish authorization, and only then does it
            // fire the callback given to authorize.
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig twitterConfig = XDConfigManager.getInstance().getXdConfig().twitterConfig;
        // Missing config: a failure with an "errMsg" entry is sent, and the activity finishes
        // without touching the Twitter SDK.
        if (null == twitterConfig) {
            SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_FAIL, Collections.singletonMap("errMsg", "twitter cnofig is empty, please check XDConfig.json file"));
            finish();
            return;
        }
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig(twitterConfig.consumerKey, twitterConfig.consumerSecret);
        // The SDK is initialized on every launch with the configured keys, with debug mode and
        // DEBUG-level logging on.
        Twitter.initialize(new com.twitter.sdk.android.core.TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build());
        twitterAuthClient = new TwitterAuthClient();
        // Cancels any authorization already in progress before this one starts.
        twitterAuthClient.cancelAuthorize();
        XDLogger.i("[AuthorizationLogger] Twitter SignIn");
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                XDLogger.i("[AuthorizationLogger] Twitter SignIn Success");
                Map<String, Object> params = new HashMap<>();
                // The payload holds the token and the token secret from the session's auth token.
                params.put(TWITTER_TOKEN, session.getAuthToken().token);
                params.put(TWITTER_SECRET, session.getAuthToken().secret);
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_SUCCESS, params);
                finish();
            }

            @Override
            public void failure(TwitterException exception) {
                Log.e("Twitter", "Failed to authenticate user " + exception.getMessage());
                Map<String, Object> params = new HashMap<>();
                // The failure payload carries the exception message under "errMsg", the same key
                // used for the missing-config case.
                params.put("errMsg", exception.getMessage());
                SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(TWITTER_AUTH_FAIL, params);
                finish();
            }
        });
    }
}
