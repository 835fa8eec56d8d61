/*
 * Pairs a report interval with an optional list of ad events.
 */
package com.xd.intl.common.bean

data class ADNeedReportEventData(
    val interval: Int,
    val events: List<ADReportEvent>?,
)
