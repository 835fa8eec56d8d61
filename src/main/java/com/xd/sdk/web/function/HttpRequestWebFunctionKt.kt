/*
 * Provides a reified helper that parses JSON text into a type through GsonUtils, returning null
 * for null or empty input.
 */
package com.xd.sdk.web.function

import com.xd.sdk.core.utils.GsonUtils

internal inline fun <reified T> String?.json2Obj(): T? {
    if (isNullOrEmpty()) {
        return null
    }
    return GsonUtils.json2Obj(this, T::class.java)
}
