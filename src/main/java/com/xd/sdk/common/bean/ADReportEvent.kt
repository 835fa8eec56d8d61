/*
 * Pairs a nullable event name and parameter map, mapped to snake_case JSON keys by Gson.
 */
package com.xd.sdk.common.bean

import com.google.gson.annotations.SerializedName

data class ADReportEvent(
    @SerializedName("event_name") val eventName: String?,
    @SerializedName("params") val paramsMap: Map<String, Any>?,
)
