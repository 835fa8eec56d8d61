// Stand-in for the Facebook share SDK (com.facebook.share.model): one video.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.Collections;

/**
 * Keeps only the video; the SDK's builder also sets a preview photo, a content title and a
 * description.
 */
public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder);
        video = builder.video;
    }

    @Override
    public Bundle toBundle() {
        return MediaBundle.of("video", Collections.singletonList(video));
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
