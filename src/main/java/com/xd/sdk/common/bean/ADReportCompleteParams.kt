/*
 * Groups three nullable string identifiers: userId, clientId and tClientId.
 */
package com.xd.sdk.common.bean

data class ADReportCompleteParams(
    val userId: String?, val clientId: String?, val tClientId: String?) {
}
