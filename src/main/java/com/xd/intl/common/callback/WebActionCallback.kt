package com.xd.intl.common.callback

/**
 * Web用于回调原生的避免垮进程的回调接口
 */
interface WebActionCallback {
    /**
     * 用于Web发生事件的统一处理
     * @param type 发生的动作类型
     * @param data 动作发生的数据
     */
    fun onAction(type: Int, data: Map<String, Any?>?)
}
