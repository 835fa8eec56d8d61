/*
 * Sink through which a web function returns its result to the page.
 */
package com.xd.sdk.web.bridge

/**
 * Java实现回调Js端方法
 */
interface CallbackFunction {

    fun callback(data : Any?)
}
