/*
 * Carries an HTTP status, a business code and messages as a throwable, and copies them into an
 * XDGError together with any extra error data.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.base.XDGError

data class NetworkError(
    val httpCode: Int,
    val bizCode: Int,
    val errorMsg: String?,
    val detailMsg: String? = errorMsg,
    val errorDataMap: Map<String, Any?>? = null
) : Exception(errorMsg)

fun NetworkError.convert2XDGError() = XDGError(
    this.bizCode, this.errorMsg, this.detailMsg
).also {
    it.errorDataMap = this.errorDataMap
}
