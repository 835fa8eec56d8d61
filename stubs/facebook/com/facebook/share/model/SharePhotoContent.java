// Stand-in for the Facebook share SDK (com.facebook.share.model): one or more photos.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        super(builder);
        photos = new ArrayList<>(builder.photos);
    }

    @Override
    public Bundle toBundle() {
        return MediaBundle.of("photo", photos);
    }

    public static final class Builder extends ShareContent.Builder<SharePhotoContent, Builder> {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is kept, so toBundle gives null; the SDK's addPhoto skips null.
            photos.add(photo);
            return this;
        }

        public Builder setPhotos(List<SharePhoto> list) {
            photos.clear();
            photos.addAll(list);
            return this;
        }

        @Override
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
