/*
 * Delivers a captcha token together with an optional XDGError.
 */
package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

interface XDGCaptchaResultCallback {

    fun onResult(captchaToken: String, error: XDGError?)
}
