/*
 * Holds one nullable app ID that Gson fills from the JSON key "app_id".
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class DouYinConfig(
    /**
     * 抖音开放平台的 APP ID
     */
    @SerializedName("app_id")
    val appId: String?,
)
