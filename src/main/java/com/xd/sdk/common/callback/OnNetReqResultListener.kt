/*
 * Network result listener: typed result, or business code with XDGError.
 */
package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

interface OnNetReqResultListener<T> {
    fun onSuccess(result: T)

    fun onFailure(businessCode: Int, error: XDGError)
}
