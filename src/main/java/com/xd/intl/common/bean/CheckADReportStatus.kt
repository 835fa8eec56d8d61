/*
 * Gson reads the need_report key into a non-null primitive boolean.
 */
package com.xd.intl.common.bean

import com.google.gson.annotations.SerializedName

data class CheckADReportStatus(
    @SerializedName("need_report")
    val needReport: Boolean
)
