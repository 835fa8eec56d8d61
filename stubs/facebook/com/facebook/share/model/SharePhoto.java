// Stand-in for the Facebook share SDK (com.facebook.share.model): a photo, by bitmap or URI.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto extends ShareMedia<SharePhoto, SharePhoto.Builder> {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        super(builder);
        bitmap = builder.bitmap;
        imageUrl = builder.imageUrl;
    }

    @Override
    String describe() {
        if (imageUrl != null) {
            return "photo:" + imageUrl;
        }
        return bitmap == null ? null : "photo:bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public static final class Builder extends ShareMedia.Builder<SharePhoto, Builder> {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        @Override
        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
