/*
 * Holds a single integer count as an ad report completion result.
 */
package com.xd.intl.common.bean

data class ADReportCompleteResult(
    val count: Int,
)
