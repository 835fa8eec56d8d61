/*
 * Closed set of login failures, so callers can match on cancel, third-party auth or unknown.
 */
package com.xd.intl.account.v2.domain.model

sealed class LoginException(message: String) : Exception(message) {
    class CancelException : LoginException("Login canceled")
    class ThirdPartyAuthException(originExceptionMessage: String) :
        LoginException(originExceptionMessage)
    /**
     * Adds a prefix to the wrapped message, while ThirdPartyAuthException passes its message
     * through unchanged.
     */
    class UnknownException(originExceptionMessage: String) :
        LoginException("An unknown error occurred: $originExceptionMessage")
}
