package com.xd.sdk.core.isc

/**
 * 方法描述类，对[java.lang.reflect.Method]的封装
 */
class Method internal constructor(private val method: java.lang.reflect.Method) {

    /**
     * 调用注册方法
     */
    @Throws(IscException::class)
    fun call(vararg args: Any): Any? {
        try {
            // The null receiver means the wrapped method must be static; callers cast the result.
            return method.invoke(null, *args)
        } catch (throwable: Throwable) {
            // Everything thrown, including InvocationTargetException, reaches callers only as
            // IscException.
            throw IscException(throwable)
        }
    }
}
