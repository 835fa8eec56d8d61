/*
 * Receives the script's string reply for one native call.
 */
package com.xd.intl.web.bridge

interface WebBridgeCallback {

    fun callback(data: String)
}
