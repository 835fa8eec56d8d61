package com.xd.sdk.core.isc

import java.lang.annotation.Inherited

/**
 * 注册Isc方法注解
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
@Inherited
annotation class IscMethod(val value: String)
