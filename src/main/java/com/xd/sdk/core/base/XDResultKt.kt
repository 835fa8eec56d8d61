/*
 * Chainable helpers that run the callback only for the matching case and return the same result,
 * so onSuccess and onFailure can follow each other in either order; Java callers reach them as
 * static methods of XDResultKt.
 */
@file:JvmName("XDResultKt")

package com.xd.sdk.core.base

import com.xd.sdk.common.base.XDGError

fun <T> XDResult<T>.onSuccess(action: (T) -> Unit): XDResult<T> {
    if (this is XDResult.Success) {
        action(this.data)
    }
    return this
}

fun <T> XDResult<T>.onFailure(action: (XDGError) -> Unit): XDResult<T> {
    if (this is XDResult.Failure) {
        action(this.error)
    }
    return this
}
