/*
 * Models a share outcome as success, cancellation, or failure with a code and message.
 */
package com.xd.sharing.mix.base

sealed class ShareResult {
    class Success(
        val deleteCacheFile: Boolean = true,
    ) : ShareResult()

    object Cancel : ShareResult()

    class Failed(
        val code: Int,
        val message: String,
    ) : ShareResult()
}
