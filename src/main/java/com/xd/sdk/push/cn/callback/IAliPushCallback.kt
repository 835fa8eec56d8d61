package com.xd.sdk.push.cn.callback

/**
 * Invoked when the user opens a notification delivered by the CN push channel.
 */
fun interface IAliPushCallback {
    fun onOpened(title: String?, summary: String?, extraMap: MutableMap<String, String>?)
}
