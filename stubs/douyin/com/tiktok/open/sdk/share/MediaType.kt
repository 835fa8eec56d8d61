// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share): the kind of media shared.
package com.tiktok.open.sdk.share

enum class MediaType { IMAGE, VIDEO }
