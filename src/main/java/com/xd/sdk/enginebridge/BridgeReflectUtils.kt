/*
 * Reflection helpers for the bridge executor. checkCommand rejects commands without a service or
 * method, and getRegisterService finds the registered interface through BridgeHolder.
 * constructorCommandArgs turns a command's args JSON into the argument array for one Method.
 * Malformed args JSON surfaces as BridgeException.ParseError, and a failed value conversion
 * surfaces as BridgeException.ArgsError.
 */
package com.xd.sdk.enginebridge

import android.app.Activity
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.enginebridge.annotation.BridgeParam
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * BridgeExecutor 的反射工具：校验 Command、找到注册的 Service 类、按参数注解构造调用参数
 */
object BridgeReflectUtils {

    /**
     * service 与 method 不能为空，否则抛出 [BridgeException.ParseError]
     */
    fun checkCommand(command: BridgeCommand) {
        @Suppress("SENSELESS_COMPARISON")
        if (command.service.isNullOrBlank() || command.method.isNullOrBlank()) {
            throw BridgeException.ParseError("service or method is empty")
        }
    }

    /**
     * 注册时的 Service 类（带 @BridgeService / @BridgeMethod 注解的接口）
     */
    fun getRegisterService(command: BridgeCommand): Class<out IBridgeService> =
        BridgeHolder.getBridgeService(command.service).key

    /**
     * 按方法参数构造调用参数：Activity 取引擎 init 传入的 Activity（没有时取栈顶 Activity），IBridgeCallback 取回调，
     * 带 @BridgeParam 的参数从 args JSON 中按名字取值；无法构造的参数不计入，调用方据数量判断是否匹配
     */
    fun constructorCommandArgs(
        method: Method,
        command: BridgeCommand,
        callback: IBridgeCallback?
    ): Array<Any?> {
        val args = try {
            // Null or empty args become an empty object, so every annotated parameter then falls
            // to convertArg's missing-key defaults.
            if (command.args.isNullOrEmpty()) JSONObject() else JSONObject(command.args)
        } catch (e: JSONException) {
            throw BridgeException.ParseError(e.message ?: "")
        }
        val result = ArrayList<Any?>()
        method.parameterTypes.forEachIndexed { index, type ->
            val name = method.parameterAnnotations[index]
                .filterIsInstance<BridgeParam>().firstOrNull()?.value
            // The branch order matters: an Activity or IBridgeCallback parameter is filled by its
            // type even if it also carries @BridgeParam. A parameter that matches no branch adds
            // nothing, so the array can be shorter than the parameter list.
            when {
                Activity::class.java.isAssignableFrom(type) -> result.add(EngineBridge.activity ?: LifeUtil.getTopActivity())
                IBridgeCallback::class.java.isAssignableFrom(type) -> result.add(callback)
                name != null -> result.add(try {
                    convertArg(args, name, type)
                } catch (e: JSONException) {
                    throw BridgeException.ArgsError(e.message ?: "")
                })
            }
        }
        return result.toTypedArray()
    }

    private fun convertArg(args: JSONObject, name: String, type: Class<*>): Any? {
        // A missing key gives 0 for int, false for boolean and null for everything else, including
        // boxed Integer and Boolean.
        if (!args.has(name)) {
            return when (type) {
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        return when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> args.getInt(name)
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> args.getBoolean(name)
            // A nested object is taken as is; otherwise the value's string form is parsed as JSON.
            JSONObject::class.java -> args.optJSONObject(name) ?: JSONObject(args.getString(name))
            Array<String>::class.java -> args.getJSONArray(name).let { array ->
                Array(array.length()) { array.getString(it) }
            }
            else -> args.get(name).toString()
        }
    }
}
