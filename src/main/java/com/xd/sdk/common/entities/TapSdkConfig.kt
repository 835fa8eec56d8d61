package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

/**
 * Client credentials, server URL, permission names and a nested TapDBConfig, all nullable, mapped
 * by Gson from snake_case JSON keys.
 */
data class TapSdkConfig(
    @SerializedName("client_id")
    val clientId: String?,
    @SerializedName("client_token")
    val clientToken: String?,
    @SerializedName("server_url")
    val serverUrl: String?,
    @SerializedName("permissions")
    val permissionList: List<String>?,
    @SerializedName("db_config")
    val tapDBConfig: TapDBConfig?
)
