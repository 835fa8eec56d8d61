// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core): the signed-in session, if any.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();
}
