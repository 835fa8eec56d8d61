/*
 * Turns any throwable into a LoginException, so callers handle one sealed type.
 */
package com.xd.intl.account.v2.domain.model

/**
 * The message falls back to the cause's text, then to a fixed string.
 */
fun Throwable.toLoginException(): LoginException = when (this) {
    is LoginException -> this
    else -> LoginException.UnknownException(message ?: cause?.toString() ?: "unknown error")
}
