/*
 * Wraps one registered class and searches its static IscMethod-annotated methods by name on each
 * getMethod call.
 */
package com.xd.sdk.core.isc

import java.lang.reflect.Modifier

/**
 * 服务描述类：一个[IscService]类及其[IscMethod]方法
 */
class Service internal constructor(private val clazz: Class<*>) {

    /**
     * 按[IscMethod]的名字取静态方法，找不到时抛出[IscException]
     */
    @Throws(IscException::class)
    fun getMethod(name: String): Method {
        val method = clazz.declaredMethods.firstOrNull {
            Modifier.isStatic(it.modifiers) && it.getAnnotation(IscMethod::class.java)?.value == name
        } ?: throw IscException("IscMethod $name not found in ${clazz.name}")
        // Lets non-public static methods be invoked.
        method.isAccessible = true
        return Method(method)
    }
}
