/*
 * Single-method callback receiving an action type and optional action data.
 */
package com.xd.sdk.common.callback

fun interface WebActionCallback {
    fun onAction(actionType: Int, actionData: Map<String, Any>?)
}
