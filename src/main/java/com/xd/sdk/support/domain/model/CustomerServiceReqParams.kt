/*
 * The request body for the customer-service page: a page path plus the game's parameters, which
 * are read from a JSON object string.
 */
package com.xd.sdk.support.domain.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 客服页面的请求参数：页面路径和游戏传入的参数
 */
data class CustomerServiceReqParams(
    val path: String,
    val params: Map<String, Any>?
) {
    companion object {
        @JvmStatic
        fun fromUserParamsJson(path: String, paramsJson: String?): CustomerServiceReqParams {
            // Null or "" gives null params. Otherwise Gson reads a JSON object, so a number such
            // as 1 comes back as the Double 1.0.
            val params: Map<String, Any>? = if (paramsJson.isNullOrEmpty()) null
            else Gson().fromJson(paramsJson, object : TypeToken<Map<String, Any>>() {}.type)
            return CustomerServiceReqParams(path, params)
        }
    }
}
