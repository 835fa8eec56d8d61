// Stand-in for the maker's Douyin game-business wrapper module, which the first commit lacks:
// XDGBHelper calls it.
package com.xd.sdk.wrapper.gb.douyin

/**
 * Result of DYGBSDKHelper.init: success(true) once the wrapper is ready, failure with the reason
 * otherwise.
 */
fun interface IInitResultCallback {
    fun onResult(result: Result<Boolean>)
}
