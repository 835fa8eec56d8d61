// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share): TikTok's answer to a share.
package com.tiktok.open.sdk.share

import android.os.Bundle

data class ShareResponse(
    val isSuccess: Boolean,
    val errorCode: Int,
    val errorMessage: String?,
    val extras: Bundle?,
)
