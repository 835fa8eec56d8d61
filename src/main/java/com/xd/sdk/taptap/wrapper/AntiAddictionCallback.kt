/*
 * Single-method callback for an anti-addiction result code with an optional extras map; usable as
 * a lambda.
 */
package com.xd.sdk.taptap.wrapper

fun interface AntiAddictionCallback {
    fun onCallback(code: AntiAddictionCode, extras: Map<String, Any>?)
}
