/*
 * Contract for a bridge: set it up with an Activity, register named handlers and services, then
 * dispatch message strings.
 */
package com.xd.sdk.enginebridge

import android.app.Activity

interface IBridge {
    fun init(activity: Activity?)
    fun registerHandler(name: String?, handler: IBridgeCallback?)
    fun callHandler(message: String?)
    fun register(serviceClass: Class<out IBridgeService>, service: IBridgeService)
}
