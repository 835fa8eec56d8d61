/*
 * Carries three nullable user and client identifiers for ad report completion.
 */
package com.xd.intl.common.bean

data class ADReportCompleteParams(
    val userId: String?,
    val clientId: String?,
    val tClientId: String?
)
