// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share.model): the media of a share.
package com.tiktok.open.sdk.share.model

import com.tiktok.open.sdk.share.MediaType

data class MediaContent(val mediaType: MediaType, val mediaPaths: ArrayList<String>)
