/*
 * A runtime exception that carries an integer code, a user-facing message, a separate debug detail
 * and an optional error data map.
 */
package com.xd.sdk.common.base

/**
 * Detail defaults to msg, so building the error from one message gives both getters the same text.
 */
class XDGError @JvmOverloads constructor(
    val code: Int,
    private val msg: String?,
    private val detail: String? = msg
) : RuntimeException(msg) {

    val detailDebugMsg: String
        get() = detail ?: "unknown error with code $code"

    /**
     * A null msg falls back to a text with the code. For example, code 60003 gives "unknown error
     * with code 60003".
     */
    override val message: String
        get() = msg ?: "unknown error with code $code"

    /**
     * Null until a caller sets it. Within this class, only toString reads it.
     */
    var errorDataMap: Map<String, Any?>? = null

    override fun toString(): String {
        return "XDError(code=$code, msg=$msg, detailDebugMsg=$detailDebugMsg, errorDataMap=$errorDataMap)"
    }

    companion object {
        fun unknownError(message: String = "An unknown error occurred."): XDGError {
            return XDGError(60001, message)
        }

        fun notLoginError(): XDGError {
            return XDGError(60003, "User has not logged in yet.")
        }

        fun notInitError(message: String = "SDK has not been initialized yet. Please initialize it first."): XDGError {
            return XDGError(60002, message)
        }
    }
}
