/*
 * Holds a report interval and an optional list of events to report.
 */
package com.xd.sdk.common.bean

data class ADNeedReportEventData(
    val interval: Int, val events: List<ADReportEvent>?
)
