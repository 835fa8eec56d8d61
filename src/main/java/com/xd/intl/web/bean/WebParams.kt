/*
 * Carries the inputs for opening a web page: the host activity, the entry url, and an optional
 * script function name with its argument. Instances are made only through the Builder from
 * newBuilder(), whose setters each return the builder for chaining. build() then passes the
 * collected values to the private constructor.
 */
package com.xd.intl.web.bean

import android.app.Activity
import kotlin.jvm.JvmStatic

/**
 * 调起WebView时候传递入参模型
 * functionName/data为Js交互相关数据
 * 用于指定Web一打开后需要请求的函数方法及其参数
 */
class WebParams private constructor(
    /** 容器页面 */
    val activity: Activity,
    /** 入口页面 */
    val url: String,
    /** 交互方法 */
    val functionName: String = "",
    /** 交互方法的参数 */
    val data: Any? = ""
) {

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {

        internal var activity: Activity? = null
        internal var url: String = ""
        internal var functionName: String = ""
        internal var data: Any? = ""

        fun activity(activity: Activity) = apply {
            this.activity = activity
        }

        fun url(url: String) = apply {
            this.url = url
        }

        fun functionName(functionName: String) = apply {
            this.functionName = functionName
        }

        fun data(data: Any?) = apply {
            this.data = data
        }

        fun build(): WebParams {
            // activity has no default, so build() throws a NullPointerException unless activity()
            // was called first.
            return WebParams(activity!!, url, functionName, data)
        }
    }
}
