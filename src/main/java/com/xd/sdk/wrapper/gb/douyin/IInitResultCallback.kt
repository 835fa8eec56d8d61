package com.xd.sdk.wrapper.gb.douyin

/**
 * Result of DYGBSDKHelper.init: success(true) once the wrapper is ready, failure with the reason
 * otherwise.
 */
fun interface IInitResultCallback {
    fun onResult(result: Result<Boolean>)
}
