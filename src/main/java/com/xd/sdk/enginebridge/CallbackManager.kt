/*
 * Keeps bridge callbacks in a thread-safe map under generated string ids, each paired with a
 * run-once flag. Callers add a callback to get its id, look it up later, and must remove it
 * themselves.
 */
package com.xd.sdk.enginebridge

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object CallbackManager {

    private val callbackMap = ConcurrentHashMap<String, Entry>()
    private val idCounter = AtomicLong(0)

    data class Entry(
        val callback: IBridgeCallback,
        val onceTime: Boolean
    )

    @JvmStatic
    fun addCallback(callback: IBridgeCallback?, onceTime: Boolean): String? {
        if (callback == null) return null

        // The timestamp plus an atomic counter keeps ids distinct even for several calls in the
        // same millisecond.
        val id = "engine_cb_${System.currentTimeMillis()}_${idCounter.getAndIncrement()}"
        callbackMap[id] = Entry(callback, onceTime)
        return id
    }

    @JvmStatic
    fun getEntry(id: String?): Entry? {
        if (id == null) return null
        return callbackMap[id]
    }

    @JvmStatic
    fun removeCallback(id: String?) {
        if (id != null) {
            callbackMap.remove(id)
        }
    }
}
