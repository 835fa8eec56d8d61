package com.xd.sdk.core.scheme

import android.app.Activity
import android.net.Uri

/**
 * Scheme 处理器抽象接口
 *
 * 职责链模式：所有 Handler 按注册顺序遍历，找到第一个能处理的就停止
 */
interface SchemeHandler {
    /**
     * 检查是否可以处理此 URI
     *
     * @param uri Scheme URI
     * @return true 表示可以处理
     */
    fun canHandle(uri: Uri): Boolean

    /**
     * 处理 Scheme
     *
     * @param activity 当前 Activity
     * @param uri Scheme URI
     * @return 处理结果
     */
    fun handle(activity: Activity, uri: Uri): SchemeResult
}
