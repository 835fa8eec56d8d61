// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core.TwitterCore): holds the sessions;
// no one signs in to Twitter in this project, so there is no active session.
package com.twitter.sdk.android.core;

public final class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = () -> null;

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
