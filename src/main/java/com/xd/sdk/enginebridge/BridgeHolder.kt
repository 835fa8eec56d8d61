package com.xd.sdk.enginebridge

import com.xd.sdk.enginebridge.annotation.BridgeService

import java.util.concurrent.ConcurrentHashMap

object BridgeHolder {

    /**
     * Entries are keyed by class, so registering the same class again replaces its instance.
     */
    private val serviceMap by lazy { ConcurrentHashMap<Class<out IBridgeService>, IBridgeService>() }

    /**
     * 根据 @BridgeService 注解的 value 值 获取对应的 Service实现类对象
     *
     * @param serviceName @BridgeService 注解的 value 值
     *
     * @return 返回对应的 Service实现类的对象
     */
    fun getBridgeService(serviceName: String): MutableMap.MutableEntry<Class<out IBridgeService>, IBridgeService> {
        // Classes without @BridgeService never match. If several classes share a value, whichever
        // the map iterates first wins.
        return serviceMap.entries.find { entry ->
            val annotation = entry.key.getAnnotation(BridgeService::class.java)
            serviceName == annotation?.value
        }
            ?: throw BridgeException.ServiceError()
    }

    /**
     * 注册 IBridgeService 实现类，必须添加 @BridgeService 注解，否则获取时会抛出 ServiceError 异常
     *
     * @param serviceClz 要注册的IBridgeService实现类
     * @param service 注册的 IBridgeService实现类的对象
     *
     */
    fun register(serviceClz: Class<out IBridgeService>, service: IBridgeService) {
        // Annotations are not checked here, so a missing one only fails at lookup.
        serviceMap[serviceClz] = service
    }

}
