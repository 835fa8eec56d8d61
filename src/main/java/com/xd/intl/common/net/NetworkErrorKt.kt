/*
 * Copies bizCode, both messages and errorDataMap into an XDGError; httpCode is dropped.
 */
package com.xd.intl.common.net

import com.xd.intl.common.base.XDGError

fun NetworkError.convert2XDGError(): XDGError {
    var xdgError = XDGError(this.bizCode, this.errorMsg, this.detailMsg)
    xdgError.errorDataMap = errorDataMap
    return xdgError
}
