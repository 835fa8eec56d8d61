/*
 * Receives the optional string payload that CommonJSHandler delivers on the main thread.
 */
package com.xd.sdk.common.base

interface ICommonMessageHandler {
    fun onJSJsonDataCall(data: String?)
}
