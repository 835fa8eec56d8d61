// Stand-in for the maker's share SDK (v3) builder: collects the post, and share() hands it to the
// installed TapTap app (0 started, -1 not installed, -2 not supported by the app, -3 nothing to
// share, -4 start failed).
package com.taptapshare;

import android.app.Activity;
import android.net.Uri;

import com.taptap.sdk.kit.internal.ShareRequest;
import com.taptap.sdk.kit.internal.TapAppClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapTapShareBuilder {
    private String title = "";
    private String contents = "";
    private String hashtagIds = "";
    private String groupLabelId = "";
    private List<Uri> footerImageUrls = Collections.emptyList();
    private String failUrl;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents == null ? "" : contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds == null ? "" : hashtagIds;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId == null ? "" : groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> urls) {
        footerImageUrls = urls == null ? Collections.emptyList() : new ArrayList<>(urls);
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        this.failUrl = failUrl;
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(new ShareRequest(title, contents, hashtagIds, groupLabelId, footerImageUrls, failUrl));
    }

    public static final class TapTapShare {
        private final ShareRequest request;

        TapTapShare(ShareRequest request) {
            this.request = request;
        }

        public int share(Activity activity) {
            return TapAppClient.share(activity, request);
        }
    }
}
