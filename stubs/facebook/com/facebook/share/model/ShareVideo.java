// Stand-in for the Facebook share SDK (com.facebook.share.model): a video on the device.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia<ShareVideo, ShareVideo.Builder> {
    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        super(builder);
        localUrl = builder.localUrl;
    }

    @Override
    String describe() {
        // Any non-null URI passes here; the SDK also requires a content or file URI on the device.
        return localUrl == null ? null : "video:" + localUrl;
    }

    public static final class Builder extends ShareMedia.Builder<ShareVideo, Builder> {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        @Override
        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
