package com.xd.sdk.core.isc

/**
 * 方法描述类，对[java.lang.reflect.Method]的封装
 */
class Method internal constructor(private val method: java.lang.reflect.Method) {

    /**
     * 调用注册方法
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IscException::class)
    fun <T> call(vararg args: Any): T? {
        try {
            // The null receiver means the wrapped method must be static. The cast to T is
            // unchecked, so a wrong type fails only where the caller uses the result.
            return method.invoke(null, *args) as T
        } catch (throwable: Throwable) {
            // Everything thrown, including InvocationTargetException, reaches callers only as
            // IscException.
            throw IscException(throwable)
        }
    }
}
