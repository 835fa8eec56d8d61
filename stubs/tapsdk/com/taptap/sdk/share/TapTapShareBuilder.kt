// Stand-in for the maker's share SDK (v4) builder: collects the post, and share() hands it to the
// installed TapTap app (0 started, -1 not installed, -2 not supported by the app, -3 nothing to
// share, -4 start failed).
package com.taptap.sdk.share

import android.app.Activity
import android.net.Uri
import com.taptap.sdk.kit.internal.ShareRequest
import com.taptap.sdk.kit.internal.TapAppClient

class TapTapShareBuilder {
    private var title = ""
    private var contents = ""
    private var hashtagIds = ""
    private var groupLabelId = ""
    private var footerImageUrls: List<Uri> = emptyList()
    private var failUrl: String? = null

    fun addTitle(title: String): TapTapShareBuilder = apply { this.title = title }
    fun addContents(contents: String): TapTapShareBuilder = apply { this.contents = contents }
    fun addHashtagIds(hashtagIds: String): TapTapShareBuilder = apply { this.hashtagIds = hashtagIds }
    fun addGroupLabelId(groupLabelId: String): TapTapShareBuilder = apply { this.groupLabelId = groupLabelId }
    fun addFooterImageUrls(urls: List<Uri>?): TapTapShareBuilder = apply { footerImageUrls = urls.orEmpty().toList() }
    fun addFailUrl(failUrl: String): TapTapShareBuilder = apply { this.failUrl = failUrl }

    fun build(): TapTapShare =
        TapTapShare(ShareRequest(title, contents, hashtagIds, groupLabelId, footerImageUrls, failUrl))
}

class TapTapShare internal constructor(private val request: ShareRequest) {
    fun share(activity: Activity): Int = TapAppClient.share(activity, request)
}
