/*
 * Single-method callback that receives a result string, usable as a Kotlin lambda.
 */
package com.xd.sdk.enginebridge

fun interface IBridgeCallback {
    fun onResult(result: String)
}
