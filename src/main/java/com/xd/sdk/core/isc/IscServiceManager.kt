/*
 * A process-wide registry that maps the name in each class's IscService annotation to a Service
 * wrapper. register fills it, and hasService and getService read it from any thread through the
 * ConcurrentHashMap.
 */
package com.xd.sdk.core.isc

import java.util.concurrent.ConcurrentHashMap

/**
 * Isc服务管理：按[IscService]注解的名字登记模块的Service类，供其他模块按名字调用
 */
object IscServiceManager {

    private val services = ConcurrentHashMap<String, Service>()

    /**
     * 注册带[IscService]注解的类
     */
    @JvmStatic
    @Throws(IscException::class)
    fun register(clazz: Class<*>) {
        val iscService = clazz.getAnnotation(IscService::class.java)
            ?: throw IscException("${clazz.name} is not an IscService")
        // A second class registered under the same name replaces the first.
        services[iscService.value] = Service(clazz)
    }

    @JvmStatic
    fun hasService(name: String): Boolean = services.containsKey(name)

    /**
     * 按名字取已注册的服务，未注册时抛出[IscException]
     */
    @JvmStatic
    @Throws(IscException::class)
    fun getService(name: String): Service =
        services[name] ?: throw IscException("IscService $name is not registered")
}
