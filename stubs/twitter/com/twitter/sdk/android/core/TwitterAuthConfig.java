// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core): the app's consumer key and secret.
package com.twitter.sdk.android.core;

import android.text.TextUtils;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with empty consumer key or secret");
        }
    }
}
