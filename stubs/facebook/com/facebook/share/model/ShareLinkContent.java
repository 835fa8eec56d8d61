// Stand-in for the Facebook share SDK (com.facebook.share.model): a link with an optional quote.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder);
        quote = builder.quote;
    }

    @Override
    public Bundle toBundle() {
        // Any URL scheme passes here; the SDK's validation rejects a content URL that is not http
        // or https.
        if (getContentUrl() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fb_kind", "link");
        bundle.putString("fb_link", getContentUrl().toString());
        bundle.putString("fb_quote", quote);
        return bundle;
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private String quote;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
