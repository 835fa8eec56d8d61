/*
 * Declares one method that takes a nullable JSON string from JS callers.
 */
package com.xd.intl.common.base

interface ICommonJSInterface {

    /**
     * JS调用的统一入口方法
     */
    fun methodInvoke(jsonStr: String?)
}
