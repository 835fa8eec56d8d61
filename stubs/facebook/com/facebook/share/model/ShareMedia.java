// Stand-in for the Facebook share SDK (com.facebook.share.model): a photo or a video.
package com.facebook.share.model;

public abstract class ShareMedia<M extends ShareMedia<M, B>, B extends ShareMedia.Builder<M, B>> {
    protected ShareMedia(Builder<M, B> builder) {
    }

    /** How the Facebook app receives it, e.g. "photo:content://..." , or null when empty. */
    abstract String describe();

    public abstract static class Builder<M extends ShareMedia<M, B>, B extends Builder<M, B>> {
        public abstract M build();
    }
}
