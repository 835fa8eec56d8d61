package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

/**
 * 小红书相关配置类
 *
 */
data class XhsConfig(
    @SerializedName("app_id_android") val appId: String?
)
