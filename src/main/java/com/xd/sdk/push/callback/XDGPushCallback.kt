package com.xd.sdk.push.callback

/**
 * Invoked when the user opens a push notification. Every argument may be null.
 */
interface XDGPushCallback {
    /**
     * the push opened callback
     *
     * @param title    push title
     * @param summary  push summary
     * @param extraMap push extra data, key-value
     */
    fun onOpened(title: String?, summary: String?, extraMap: MutableMap<String,String>?)
}
