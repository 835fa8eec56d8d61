/*
 * Groups three result shapes for bridge calls, each with a default code string; the nested classes
 * do not implement this interface.
 */
package com.xd.intl.web.bean

interface WebBridgeResponse {

    data class Success(
        val data: Any?,
        val msg: String = "ok",
        val code: String = "METHOD_INVOKE_SUCCESS"
    )

    data class Failed(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_INVOKE_FAILED"
    )

    data class NotFound(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_NOT_FOUND"
    )
}
