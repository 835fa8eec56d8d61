/*
 * Carries share content (link, message, bitmaps, image Uri and an integer content type), built
 * through the nested Builder, whose builder() passes its current values to the constructor.
 */
package com.xd.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareHolder {
    private final String linkUrlString;
    private final String message;
    private final List<Bitmap> bitmaps;
    private final Uri imageUri;
    private final int shareType;

    public static class Builder {
        private String linkUrlString;
        private String message;
        /**
         * Stays null until the first addBitmap, so getBitmap returns null when no bitmap was
         * added.
         */
        private List<Bitmap> bitmaps;
        /**
         * Defaults to 0 when shareContentType is never called.
         */
        private int type;
        private Uri imageUri = null;

        public Builder addBitmap(Bitmap bitmap) {
            if (bitmaps == null) {
                bitmaps = new ArrayList<>();
            }
            bitmaps.add(bitmap);
            return this;
        }

        /**
         * Passes the list itself, not a copy, so bitmaps added after this call also appear in
         * holders already built; it may be called repeatedly.
         */
        public ShareHolder builder() {
            return new ShareHolder(linkUrlString, message, bitmaps, type, imageUri);
        }

        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder setLinkUrl(String linkUrlString) {
            this.linkUrlString = linkUrlString;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder shareContentType(int type) {
            this.type = type;
            return this;
        }
    }

    /**
     * Stores each argument as given, with no null checks; the list reference is kept as it is.
     */
    public ShareHolder(String linkUrlString, String message, List<Bitmap> bitmaps, int type, Uri imageUri) {
        this.linkUrlString = linkUrlString;
        this.message = message;
        this.bitmaps = bitmaps;
        this.shareType = type;
        this.imageUri = imageUri;
    }

    public List<Bitmap> getBitmap() {
        return bitmaps;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getLinkUrlString() {
        return linkUrlString;
    }

    public String getMessage() {
        return message;
    }

    public int getShareType() {
        return shareType;
    }
}
