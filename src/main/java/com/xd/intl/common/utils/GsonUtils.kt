/*
 * Wraps one shared Gson instance for JSON conversion. When the input is malformed, it logs a
 * warning and returns an empty list or null instead of throwing.
 */
package com.xd.intl.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

object GsonUtils {
    @JvmStatic
    val gson: Gson
        get() = _gson

    @JvmStatic
    fun <T> json2List(jsonStr: String?, clz: Class<Array<T>>): List<T> {
        return try {
            // A null array from Gson, as for null input, becomes an empty list.
            _gson.fromJson(jsonStr, clz)?.toList() ?: emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            emptyList()
        }
    }

    @JvmStatic
    fun <T> json2Obj(jsonStr: String?, clazz: Class<T>): T? {
        return try {
            _gson.fromJson(jsonStr, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun obj2Json(obj: Any?): String {
        // A null object yields an empty string rather than the JSON text null.
        return obj?.run {
            _gson.toJson(obj)
        } ?: ""
    }

    private val _gson: Gson = GsonBuilder().create()
}
