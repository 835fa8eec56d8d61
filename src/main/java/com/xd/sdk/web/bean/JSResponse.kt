package com.xd.sdk.web.bean

import java.io.Serializable

/**
 * js 响应
 */
data class JSResponse(val responseId: String, val responseData: Any?) : Serializable
