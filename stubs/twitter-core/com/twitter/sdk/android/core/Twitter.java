// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the kit's initialization, which TwitterCore and the authorization need first.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (twitterConfig.debug && twitterConfig.logger != null) {
            twitterConfig.logger.d("Twitter", "initialized");
        }
        TwitterCore.reset();
    }

    static TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
