/*
 * Represents failures of an ISC call, built either from a message or from an underlying cause.
 */
package com.xd.sdk.core.isc

/**
 * ISC调用异常
 */
class IscException : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
