package com.xd.sdk.web.bean

import java.io.Serializable

/**
 * js 请求
 */
data class JSRequest(val callbackId: String? = "", val data: Any?, val handlerName: String) :
    Serializable
