// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the outcome of an asynchronous call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
