/*
 * Receives the string a page returns for a native call.
 */
package com.xd.sdk.web.bridge

/**
 * Js交互数据之处理回调
 */
interface WebBridgeCallback {

    fun callback(data: String)

}
