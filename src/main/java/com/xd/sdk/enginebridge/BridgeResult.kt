/*
 * Carries a bridge call's result code, message, callback id, content and run-once flag, and
 * serializes the whole object to JSON with Gson.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson

data class BridgeResult(
    val code: Int,
    val message: String,
    val callbackId: String,
    val content: String,
    val onceTime: Boolean = false // 是否只执行一次
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = -1
    }
}

fun BridgeResult.toJson(): String {
    return Gson().toJson(this)
}
