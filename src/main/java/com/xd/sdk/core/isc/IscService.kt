package com.xd.sdk.core.isc

import java.lang.annotation.Inherited

/**
 * 定义Isc模块Service类注解
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@Inherited
annotation class IscService(val value: String)
