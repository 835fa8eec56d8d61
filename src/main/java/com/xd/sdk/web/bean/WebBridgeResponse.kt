/*
 * Result shapes for a bridge call: Success carries data, while NotFound and Failed carry an
 * optional error. Each also carries a message and a default code.
 */
package com.xd.sdk.web.bean

/**
 * 接口处理相关回调
 */
interface WebBridgeResponse {

    data class Success(
        val data: Any?,
        val msg: String = "ok",
        val code: String = "METHOD_INVOKE_SUCCESS"
    )

    data class NotFound(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_NOT_FOUND"
    )


    data class Failed(
        val error: Any? = null,
        val msg: String,
        val code: String = "METHOD_INVOKE_FAILED"
    )
}
