package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Scheme 分发器
 * 管理所有 SchemeHandler，负责将 Scheme 消息分发到对应处理器
 *
 * 使用方式：
 * ```kotlin
 * // 注册处理器
 * SchemeDispatcher.registerHandler(handler)
 *
 * // 分发 Scheme
 * val result = SchemeDispatcher.dispatch(activity, uri)
 * ```
 */
object SchemeDispatcher {

    private const val TAG = "SchemeDispatcher"

    /**
     * Registration order is dispatch priority. Dispatch iterates a snapshot, so handlers may
     * register or unregister during a dispatch without a ConcurrentModificationException.
     */
    private val handlers = CopyOnWriteArrayList<SchemeHandler>()

    /**
     * 通用 host 常量
     */
    const val COMMON_SCHEME_HOST = "xd.web.dispatcher"

    /**
     * 获取通用 Scheme 前缀
     * 格式：xd.game.[PackageName]
     *
     * @return 通用 Scheme 前缀，如：xd.game.com.example.demo
     */
    fun getCommonScheme(): String {
        // For example, package com.example.demo gives "xd.game.com.example.demo".
        return "xd.game.${LifeUtil.getApp().packageName}"
    }

    /**
     * 注册 Scheme 处理器
     *
     * @param handler Scheme 处理器
     */
    fun registerHandler(handler: SchemeHandler) {
        // Duplicates are matched by equals and ignored, so registering again keeps the handler's
        // original position.
        if (!handlers.contains(handler)) {
            handlers.add(handler)
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG registerHandler: ${handler::class.java.simpleName}")
            }
        }
    }

    /**
     * 注销 Scheme 处理器
     *
     * @param handler Scheme 处理器
     */
    fun unregisterHandler(handler: SchemeHandler) {
        handlers.remove(handler)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG unregisterHandler: ${handler::class.java.simpleName}")
        }
    }

    fun clearHandlers() {
        handlers.clear()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG clearHandlers")
        }
    }

    /**
     * 分发 Scheme
     * 遵循职责链模式，遍历所有处理器，找到能处理的处理器后停止
     *
     * @param activity 当前 Activity
     * @param uri Scheme URI
     * @return 处理结果，如果没有处理器能处理则返回 Error
     */
    fun dispatch(activity: Activity, uri: Uri): SchemeResult {
        // The first handler whose canHandle returns true decides the result. Later handlers are
        // never asked, even when that handler returns an Error.
        for (handler in handlers) {
            if (handler.canHandle(uri)) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG found handler: ${handler::class.java.simpleName} for uri: $uri")
                }
                // An Exception thrown by handle becomes a HANDLER_EXCEPTION result instead of
                // reaching the calling Activity.
                return try {
                    handler.handle(activity, uri)
                } catch (e: Exception) {
                    XDLogger.e("$TAG handler error: ${e.message}")
                    SchemeResult.Error(SchemeErrorCode.HANDLER_EXCEPTION, "Handler exception: ${e.message}")
                }
            }
        }

        XDLogger.w("$TAG no handler found for uri: $uri")
        return SchemeResult.Error(SchemeErrorCode.NO_HANDLER_FOUND, "No handler found for uri: $uri")
    }

    /**
     * 检查 URI 是否可以被处理
     *
     * @param uri Scheme URI
     * @return 是否有处理器能处理
     */
    fun canHandle(uri: Uri): Boolean {
        return if (!handlers.isNullOrEmpty()) {
            handlers.any { it.canHandle(uri) }
        } else {
            false
        }
    }
}
