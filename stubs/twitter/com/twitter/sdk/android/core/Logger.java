// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core): where the kit logs.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String message);
}
