/*
 * The three possible share outcomes; Success(deleteCacheFile = false) keeps the cached image
 * files.
 */
package com.xd.sdk.sharing.base

sealed class ShareResult {
    class Success(val deleteCacheFile: Boolean = true) : ShareResult()
    class Failed(val code: Int, val message: String) : ShareResult()
    object Cancel : ShareResult()
}
