// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): a Twitter user as the API returns it.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;

    public User(long id, String screenName) {
        this.id = id;
        this.screenName = screenName;
    }
}
