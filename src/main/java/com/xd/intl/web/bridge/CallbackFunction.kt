/*
 * Receives the result that a web function hands back for a script request.
 */
package com.xd.intl.web.bridge

interface CallbackFunction {

    fun callback(response: Any?)
}
