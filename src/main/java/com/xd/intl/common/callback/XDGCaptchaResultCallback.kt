/*
 * Delivers a behavior-verification result string with an optional XDGError.
 */
package com.xd.intl.common.callback

import com.xd.intl.common.base.XDGError

/**
 * 行为验证的结果回调，成功时error为null
 */
interface XDGCaptchaResultCallback {
    fun onResult(verifyResult: String, error: XDGError?)
}
