/*
 * Receiver that CommonJSHandler calls on the main thread with each JSON string.
 */
package com.xd.intl.common.base

interface ICommonMessageHandler {

    /**
     * 收到Handler的Message，接收JS调用传来的json数据
     */
    fun onJSJsonDataCall(jsonStr: String?)
}
