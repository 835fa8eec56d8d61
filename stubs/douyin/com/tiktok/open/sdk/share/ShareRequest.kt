// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share): one share, with the caller's
// client key, package and the activity TikTok answers to.
package com.tiktok.open.sdk.share

import com.tiktok.open.sdk.share.model.MediaContent

data class ShareRequest(
    val clientKey: String,
    val mediaContent: MediaContent,
    val shareFormat: Format,
    val packageName: String,
    val resultActivityFullPath: String,
)
