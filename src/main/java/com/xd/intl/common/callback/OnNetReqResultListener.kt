/*
 * Reports a network request's outcome: a non-null typed result, or an HTTP code plus XDGError.
 */
package com.xd.intl.common.callback

import com.xd.intl.common.base.XDGError

interface OnNetReqResultListener<T : Any> {
    /**
     * 网络请求成功
     */
    fun onSuccess(result: T)

    /**
     * 网络请求失败回调
     */
    fun onFailure(httpErrCode: Int, result: XDGError)
}
