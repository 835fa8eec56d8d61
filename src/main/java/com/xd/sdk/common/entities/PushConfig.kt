/*
 * Holds the Android channel name, which Gson reads from "channel_name_android".
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class PushConfig(
    /**
     * 安卓通道名称
     */
    @SerializedName("channel_name_android")
    val channelName: String?
)
