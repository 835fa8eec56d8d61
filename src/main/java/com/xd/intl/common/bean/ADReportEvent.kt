/*
 * Gson maps the event_name and params keys onto one event with nullable fields.
 */
package com.xd.intl.common.bean

import com.google.gson.annotations.SerializedName

data class ADReportEvent(
    @SerializedName("event_name")
    val eventName: String?,
    @SerializedName("params")
    val paramsMap: Map<String, Any>?,
)
