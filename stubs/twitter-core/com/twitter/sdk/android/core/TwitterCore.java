// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the kit's core: the session store (kept in the app's preferences, as the kit keeps it) and the
// API client. Needs Twitter.initialize first.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager;
    private final TwitterApiClient apiClient;

    private TwitterCore(TwitterConfig config) {
        authConfig = config.twitterAuthConfig;
        SharedPreferences prefs = config.context.getSharedPreferences("com.twitter.sdk.android:twitter-core:session_store", Context.MODE_PRIVATE);
        sessionManager = new SessionManager<TwitterSession>() {
            @Override
            public TwitterSession getActiveSession() {
                String token = prefs.getString("token", null);
                return token == null ? null : new TwitterSession(new TwitterAuthToken(token, prefs.getString("secret", null)),
                        prefs.getLong("user_id", 0), prefs.getString("user_name", null));
            }

            @Override
            public void setActiveSession(TwitterSession session) {
                prefs.edit().putString("token", session.getAuthToken().token).putString("secret", session.getAuthToken().secret)
                        .putLong("user_id", session.getUserId()).putString("user_name", session.getUserName()).apply();
            }

            @Override
            public void clearActiveSession() {
                prefs.edit().clear().apply();
            }
        };
        apiClient = new TwitterApiClient(sessionManager);
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore(Twitter.getConfig());
        }
        return instance;
    }

    /**
     * Called from Twitter.initialize, so each initialize rebuilds the core on the next
     * getInstance; Twitter Kit keeps its first instance.
     */
    static synchronized void reset() {
        instance = null;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * Always the one client made with the core; Twitter Kit keeps a client per active session.
     */
    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
