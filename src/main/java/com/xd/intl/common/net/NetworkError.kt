/*
 * A throwable request failure; detailMsg defaults to errorMsg and errorDataMap to null.
 */
package com.xd.intl.common.net

data class NetworkError(
    val httpCode: Int,
    val bizCode: Int,
    val errorMsg: String?,
    val detailMsg: String? = errorMsg,
    val errorDataMap: Map<String, Any?>? = null
) : Exception(errorMsg)
