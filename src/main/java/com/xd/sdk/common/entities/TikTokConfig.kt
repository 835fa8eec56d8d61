package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

/**
 * TikTok相关配置类
 *
 */
data class TikTokConfig(
    @SerializedName("client_key") val clientKey: String?
)
