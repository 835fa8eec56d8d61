// Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android.tweetcomposer.ComposerActivity):
// composes a tweet for a signed-in session; the intent that opens it.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * The activity has an empty body, so opening it shows nothing and posts no tweet, unlike Twitter
 * Kit's ComposerActivity, which shows a composer for the session.
 */
public class ComposerActivity extends Activity {

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("TwitterSession must be set.");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra("EXTRA_USER_NAME", session.getUserName())
                    .putExtra("EXTRA_TEXT", text)
                    .putExtra("EXTRA_IMAGE_URI", imageUri);
        }
    }
}
