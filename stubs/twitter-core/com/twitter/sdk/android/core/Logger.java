// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): the log sink an app hands to TwitterConfig.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
