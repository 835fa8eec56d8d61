// Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core; sign-in SDKs are not fetched): authorization. Starts Twitter's authorization screen (OAuthActivity) for a result with the app's
// consumer key; its answer becomes the active session and the callback's success, a cancel the
// failure "Authorization failed, request was canceled.", as the kit reports them. One authorization
// at a time: a second one while one is pending fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static Callback<TwitterSession> pending;

    private final TwitterCore core;

    public TwitterAuthClient() {
        core = TwitterCore.getInstance();
    }

    public void cancelAuthorize() {
        synchronized (TwitterAuthClient.class) {
            pending = null;
        }
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterAuthException("Cannot authorize, activity is finishing."));
            return;
        }
        synchronized (TwitterAuthClient.class) {
            if (pending != null) {
                callback.failure(new TwitterAuthException("Authorize already in progress"));
                return;
            }
            pending = callback;
        }
        TwitterAuthConfig config = core.getAuthConfig();
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class)
                .putExtra(OAuthActivity.EXTRA_CONSUMER_KEY, config.getConsumerKey()), config.getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != core.getAuthConfig().getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(OAuthActivity.EXTRA_TOKEN) == null) {
            callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(OAuthActivity.EXTRA_TOKEN), data.getStringExtra(OAuthActivity.EXTRA_SECRET)),
                data.getLongExtra(OAuthActivity.EXTRA_USER_ID, 0), data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
        core.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
