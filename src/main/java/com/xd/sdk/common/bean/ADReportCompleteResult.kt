/*
 * Wraps a single integer count, the only field of this result.
 */
package com.xd.sdk.common.bean

data class ADReportCompleteResult(val count: Int)
