/*
 * Runs a BridgeCommand by reflection. It fetches the named service instance, picks the
 * @BridgeMethod-tagged method whose built arguments fit its parameter count, and invokes it. A
 * non-null return value reaches the callback as JSON, and reflection failures become ArgsError.
 */
package com.xd.sdk.enginebridge

import com.google.gson.Gson
import com.xd.sdk.enginebridge.annotation.BridgeMethod

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class BridgeExecutor {

    /**
     * 执行 Command，通过反射调用已注册 Service 中对应的 method。
     * 执行结果通过 onResult 返回
     *
     *
     */
    fun execute(command: BridgeCommand, callback: IBridgeCallback?) {

        BridgeReflectUtils.checkCommand(command)

        // Reflective calls to void methods return null, so they trigger no onResult here. Such
        // methods can still report through the callback handed to constructorCommandArgs.
        invoke(command, callback)?.let { result ->
            callback?.onResult(Gson().toJson(result))
        }
    }

    private fun invoke(
        command: BridgeCommand,
        callback: IBridgeCallback?
    ): Any? {
        try {
            // Throws ServiceError when no registered class has a matching @BridgeService value.
            // That error is not among the caught types, so it reaches the caller unchanged.
            val bridgeService: IBridgeService =
                BridgeHolder.getBridgeService(command.service).value
            var method: Method? = null
            var args: Array<Any?>? = null
            var methodFound = false

            val registerClass = BridgeReflectUtils.getRegisterService(command)
            for (item in registerClass.methods) {
                val annotation = item.getAnnotation(
                    BridgeMethod::class.java
                )
                // json中配置的方法名，必须跟注解的值一致
                if (annotation?.value != command.method) continue
                methodFound = true

                val itemArgs = BridgeReflectUtils.constructorCommandArgs(
                    item, command,
                    callback
                )

                // Overloads are told apart by arity. If two arguments are built, a two-parameter
                // method is chosen and a three-parameter one is skipped; a total miss leaves
                // methodFound true and becomes ArgsError.
                if (itemArgs.size == item.parameterTypes.size) {
                    method = item
                    args = itemArgs
                    break
                }
            }

            // The lambda throws itself: MethodError when no method carries the name, ArgsError when
            // none of them fits the arguments, and never IllegalArgumentException.
            requireNotNull(args) { throw if (methodFound) BridgeException.ArgsError() else BridgeException.MethodError() }

            return method?.invoke(bridgeService, *args)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            // Here the cause is the exception thrown by the bridged method itself, so its message
            // is appended.
            throw BridgeException.ArgsError(e.cause?.message ?: "")
        }
    }
}
