package com.xd.sdk.enginebridge

import android.app.Activity
import com.xd.sdk.common.bridge.BridgeCommon
import com.xd.sdk.common.bridge.BridgeCommonImpl
import com.xd.sdk.payment.bridge.BridgePayment
import com.xd.sdk.payment.bridge.BridgePaymentImpl
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 引擎入口：引擎传入 Activity 并注册接收结果的 handler，之后以 JSON Command 调用已注册的 Service。
 * 每个结果都包装成 BridgeResult（带 callbackId 与 onceTime）交给已注册的 handler。
 */
object EngineBridge : IBridge {

    private var activityRef: WeakReference<Activity>? = null
    private val handlers = ConcurrentHashMap<String, IBridgeCallback>()
    private val executor = BridgeExecutor()

    /**
     * The activity the engine passed to init, if it is still alive.
     */
    val activity: Activity?
        get() = activityRef?.get()

    override fun init(activity: Activity?) {
        activityRef = activity?.let { WeakReference(it) }
        register(BridgeCommon::class.java, BridgeCommonImpl())
        register(BridgePayment::class.java, BridgePaymentImpl())
    }

    override fun registerHandler(name: String?, handler: IBridgeCallback?) {
        if (name.isNullOrEmpty()) return
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }

    /**
     * Runs one command. A result the service returns or sends back is wrapped with the command's
     * callbackId and onceTime; a BridgeException ends in a RESULT_ERROR result carrying its message.
     */
    override fun callHandler(message: String?) {
        val command = BridgeCommand.fromJson(message)
        if (command == null) {
            send(BridgeResult(BridgeResult.RESULT_ERROR, BridgeException.ParseError().message ?: "", "", ""))
            return
        }
        val callbackId = command.callbackId ?: ""
        val callback = if (command.callback) IBridgeCallback { result ->
            send(BridgeResult(BridgeResult.RESULT_SUCCESS, "", callbackId, result, command.onceTime))
        } else null
        try {
            executor.execute(command, callback)
        } catch (e: BridgeException) {
            BridgeLogger.error(e.message)
            send(BridgeResult(BridgeResult.RESULT_ERROR, e.message ?: "", callbackId, "", command.onceTime))
        }
    }

    override fun register(serviceClass: Class<out IBridgeService>, service: IBridgeService) {
        BridgeHolder.register(serviceClass, service)
    }

    private fun send(result: BridgeResult) {
        val json = result.toJson()
        handlers.values.forEach { it.onResult(json) }
    }
}
