/*
 * Holds one boolean flag that Gson reads from the need_report JSON key.
 */
package com.xd.sdk.common.bean

import com.google.gson.annotations.SerializedName

data class CheckADReportStatus(
    @SerializedName("need_report") val needReport: Boolean
)
