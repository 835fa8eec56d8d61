package com.xd.sdk.core.scheme

/**
 * Scheme 处理结果
 */
sealed interface SchemeResult {
    /** 成功处理 */
    data class Success(val data: Map<String, Any>? = null) : SchemeResult
    /** 处理失败 */
    data class Error(val code: Int, val message: String) : SchemeResult
}
