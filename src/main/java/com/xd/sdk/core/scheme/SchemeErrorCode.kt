/*
 * These are the error codes SchemeDispatcher returns when no handler matches or a handler throws.
 */
package com.xd.sdk.core.scheme

/**
 * SchemeResult 错误码常量
 */
object SchemeErrorCode {
    const val NO_HANDLER_FOUND = 1002
    const val HANDLER_EXCEPTION = 1003
}
