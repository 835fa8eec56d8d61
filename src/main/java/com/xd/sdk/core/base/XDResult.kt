/*
 * Holds either a success value or an XDGError; Failure uses Nothing so it fits any XDResult<T>.
 */
package com.xd.sdk.core.base

import com.xd.sdk.common.base.XDGError

sealed class XDResult<out T> {
    /**
     * 成功
     */
    data class Success<T>(val data: T) : XDResult<T>()

    /**
     * 失败
     */
    data class Failure(val error: XDGError) : XDResult<Nothing>()

}
