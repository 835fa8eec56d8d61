/*
 * Sealed login errors for cancellation, third-party auth failure and unknown causes, plus a
 * converter that turns any Throwable into one of them.
 */
package com.xd.sdk.account.v2.domain.model

sealed class LoginException(message: String) : Exception(message) {
    class CancelException : LoginException("Login canceled")
    class ThirdPartyAuthException(originExceptionMessage: String) :
        LoginException(originExceptionMessage)

    class UnknownException(originExceptionMessage: String) :
        LoginException("An unknown error occurred: $originExceptionMessage")
}

/**
 * Returns a LoginException unchanged; anything else is wrapped with its message, else its cause
 * text, else "unknown error".
 */
fun Throwable.toLoginException(): LoginException {
    return when (this) {
        is LoginException -> this
        else -> LoginException.UnknownException(message ?: cause?.toString() ?: "unknown error")
    }
}
