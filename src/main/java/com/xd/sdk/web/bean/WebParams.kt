/*
 * Immutable holder for an Activity, a URL, a function name and any payload. It is built only
 * through the nested Builder, because the constructor is private.
 */
package com.xd.sdk.web.bean

import android.app.Activity

class WebParams private constructor(
    val activity: Activity,
    val url : String,
    val functionName : String = "",
    val data : Any? = "",
) {

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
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

        /**
         * Throws NullPointerException if activity() was never called. An unset url or functionName
         * stays an empty string, and an unset data is an empty string rather than null.
         */
        fun build() = WebParams(
            activity = activity!!,
            url = url,
            functionName = functionName,
            data = data,
        )

    }
}
