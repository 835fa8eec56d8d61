/*
 * The caller-facing callback; ShareManager.handleShareResult calls one method for each ShareResult
 * case.
 */
package com.xd.sdk.sharing.callback

interface XDGShareCallback {
    fun onSuccess()
    fun onCancel()
    fun onFailed(code: Int, message: String)
}
