package com.xd.sdk.common.utils

import android.webkit.WebView

/**
 * 使用WebView时的代理类
 */
interface WebJsBridgeConfigDelegate {

    /**
     * 配置 WebView
     */
    fun configure(webView: WebView, delegate: JsWebViewClientDelegate? = null)

    /**
     * These keys match the JSON read in methodInvoke: "name" selects the action, and action_close
     * is handled separately.
     */
    companion object {

        /**
         * Action close: 关闭页面
         */
        const val ACTION_CLOSE = "action_close"


        /** JS 数据中的 Action 参数名称 */
        const val ACTION_EXTRA_NAME = "name"

        /** JS 数据中的 Action 额外数据 参数名称 */
        const val ACTION_EXTRA_DATA = "data"
    }
}
