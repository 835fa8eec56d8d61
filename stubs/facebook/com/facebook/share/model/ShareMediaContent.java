// Stand-in for the Facebook share SDK (com.facebook.share.model): photos and videos together.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private final List<ShareMedia<?, ?>> media;

    private ShareMediaContent(Builder builder) {
        super(builder);
        media = new ArrayList<>(builder.media);
    }

    @Override
    public Bundle toBundle() {
        return MediaBundle.of("media", media);
    }

    public static final class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        private final List<ShareMedia<?, ?>> media = new ArrayList<>();

        public Builder addMedium(ShareMedia<?, ?> medium) {
            // A null medium is kept, so toBundle gives null; the SDK's addMedium skips null.
            media.add(medium);
            return this;
        }

        @Override
        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
