/*
 * Listener for share outcomes, with one method for each ShareResult kind that ShareManager
 * delivers.
 */
package com.xd.sharing.mix.callback

interface XDGShareCallback {
    fun onSuccess()
    fun onFailed(code: Int, message: String)
    fun onCancel()
}
