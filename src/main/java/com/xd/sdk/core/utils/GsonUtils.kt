/*
 * A single shared Gson instance converts JSON to objects or arrays and back. JSON syntax errors
 * are logged and turned into null or an empty list instead of being thrown.
 */
package com.xd.sdk.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.xd.sdk.core.log.XDLogger

object GsonUtils {

    private val _gson: Gson = GsonBuilder().create()

    @JvmStatic
    val gson: Gson
        get() = _gson

    @JvmStatic
    fun <T> json2List(s: String?, clz: Class<Array<T>>): List<T> {
        return try {
            val obj = _gson.fromJson(s, clz)
            // A null result, for example from null input, becomes an empty list.
            obj?.asList() ?: return emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            emptyList()
        }
    }

    @JvmStatic
    fun <T> json2Obj(s: String?, clazz: Class<T>): T? {
        return try {
            _gson.fromJson(s, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun obj2Json(obj: Any?): String {
        return obj?.let {
            _gson.toJson(it)
        } ?: ""
    }
}
