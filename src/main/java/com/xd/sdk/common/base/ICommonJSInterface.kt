/*
 * A single entry point that receives a method name, which may be null.
 */
package com.xd.sdk.common.base

interface ICommonJSInterface {
    fun methodInvoke(methodName: String?)
}
