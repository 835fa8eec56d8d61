// Stand-in for the Facebook share SDK (com.facebook.share.model): what a share dialog shares; each
// kind says what it hands to the Facebook app and whether it is complete.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {
    private final Uri contentUrl;

    protected ShareContent(Builder<P, E> builder) {
        contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    /** The content as the Facebook app receives it, or null when it has nothing to share. */
    public abstract Bundle toBundle();

    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        private Uri contentUrl;

        @SuppressWarnings("unchecked")
        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return (E) this;
        }

        public abstract P build();
    }
}
