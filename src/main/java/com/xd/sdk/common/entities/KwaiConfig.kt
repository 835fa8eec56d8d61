package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

/**
 * 快手相关配置
 * @param appId APP ID
 */
data class KwaiConfig(
    @SerializedName("app_id")
    val appId: String?,
)
