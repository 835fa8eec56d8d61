// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core.Twitter): takes the kit's config once.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null || twitterConfig.authConfig == null) {
            throw new IllegalArgumentException("TwitterConfig with an auth config is required");
        }
        config = twitterConfig;
        if (config.debug && config.logger != null) {
            config.logger.d("Twitter", "initialized for " + config.context.getPackageName());
        }
    }
}
