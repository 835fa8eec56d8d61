// Stand-in for the maker's client SDK (v4) service registry: services that the SDK init registers,
// looked up by their interface.
package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    /** Null when no service was registered for [type]. */
    @JvmStatic
    fun <T> getService(type: Class<T>): T? = services[type]?.let { type.cast(it) }
}
