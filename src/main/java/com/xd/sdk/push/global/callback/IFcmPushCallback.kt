/*
 * Single-method interface, usable as a lambda, taking a nullable title, summary and string extras
 * map.
 */
package com.xd.sdk.push.global.callback

fun interface IFcmPushCallback {
    fun onOpened(title: String?, summary: String?, extras: Map<String, String>?)
}
