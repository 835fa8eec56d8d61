package com.xd.sdk.web

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.bean.WebParams

/**
 * WebView 请求入口。
 *
 * openWebPage():
 * - 默认展示 WebView（XDWebBridgeFragment）。
 * - 当 url 中携带 query 参数 xdNoUI=true 时，走无 UI 模式（XDHeadlessWebBridgeFragment）。
 *
 * 无 UI 模式示例：
 * https://example.com/page?xdNoUI=true
 */
object WebRequest {

    private const val TAG = "WebRequest"

    /**
     * 后台打开网页：在不展示 WebView 的情况下加载 URL。
     *
     * 使用场景：
     * - URL 携带 xdNoUI=true 参数时，openWebPage() 内部路由到此分支。
     *
     * 实现原理：
     * 向 Activity 的 content 视图添加一个 XDHeadlessWebBridgeFragment 来加载 URL。
     *
     * @param params URL 等参数，由 [WebParams] 定义。
     * @param callback 页面动作回调；Activity 不可用时以 action 0 回调；为 null 时不接收回调。
     */
    private fun openNoUiWebPage(params: WebParams, callback: WebActionCallback?) {
        val activity = params.activity
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("$TAG openNoUiWebPage: Activity not alive, skipped")
            // Action 0 is also the value reported when the activity is gone, so callers get a
            // reply either way.
            callback?.onAction(0, null)
            return
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG openNoUiWebPage: url=${params.url}")
        }
        val fragment = XDHeadlessWebBridgeFragment.newInstance(params.url, callback)
        // The headless fragment attaches to the content view, and the commit still goes through
        // after the activity's state has been saved.
        activity.fragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment, XDHeadlessWebBridgeFragment.nextTag())
            .commitAllowingStateLoss()
    }

    /**
     * 通过无 UI 的 WebView 加载 url，并调用 functionName 指定的 JavaScript 函数，传入 data。
     *
     * @param webParams WebView 参数（url, functionName, data）
     * @param callback 接收结果的回调
     */
    fun evalJavascript(webParams: WebParams, callback: ((String) -> Unit)) {
        // An empty URL returns without invoking the callback, so callers get no reply in this
        // case.
        if (webParams.url.isEmpty()) {
            return
        }
        val activity = webParams.activity
        if (ActivityUtils.isActivityNotAlive(activity)) {
            XDLogger.w("$TAG evalJavascript: Activity not alive, skipped")
            return
        }
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG evalJavascript: url=${webParams.url}, functionName=${webParams.functionName}")
        }

        val fragment = XDHeadlessWebBridgeFragment.newInstance(
            webParams.url,
            webParams.functionName,
            webParams.data,
            callback,
        )
        webParams.activity.fragmentManager
            .beginTransaction()
            .add(android.R.id.content, fragment, XDHeadlessWebBridgeFragment.nextTag())
            .commitAllowingStateLoss()
    }

    /**
     * 以 WebView 形式打开网页。
     *
     * @param webParams WebView 参数（url, activity 等）
     * @param callback 页面动作回调；url 为空或无效时以 action 0 回调；为 null 时不接收回调。
     *
     * 若 URL 同时携带 query 参数 xdNoUI=true，则改为无 UI 后台加载。
     */
    fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
        // An empty or malformed URL never opens anything; a non-null callback gets action 0
        // instead.
        if (webParams.url.isEmpty() || !URLUtil.isValidUrl(webParams.url)) {
            callback?.onAction(0, null)
            return
        }
        // The return inside is a non-local return from openWebPage. If parsing throws, the error
        // is swallowed and the normal visible page opens.
        runCatching {
            val uri = Uri.parse(webParams.url)
            // Only an explicit `xdNoUI=true` switches to headless mode; a missing parameter counts
            // as false.
            if (uri.getBooleanQueryParameter("xdNoUI", false)) {
                openNoUiWebPage(webParams, callback)
                return
            }
        }
        val fragment = XDWebBridgeFragment.newInstance(webParams, callback)
        fragment.show(webParams.activity.fragmentManager, "XDWebBridgeFragment")
    }

    /**
     * 预加载网页，完成后自动销毁 WebView。
     *
     * ## 功能说明
     * 异步加载指定 URL 的页面；
     * 在回调 action 为 0 或 15 秒后，均会销毁 WebView。
     *
     * @param webParams WebView 参数（url, activity 等）
     *
     */
    fun preloadWebPage(webParams: WebParams) {
        if (webParams.url.isEmpty()) {
            return
        }
        
        // Posting on the main looper makes the timeout destroy the WebView on the UI thread.
        val mainLooper = Handler(Looper.getMainLooper())
        
        val webView = XDBridgeWebView(webParams.activity)
        webView.setPreloadTag()

        // 预加载超时定时器
        val destroyWebViewRunnable = Runnable {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("$TAG preloadWebPage destroy webView for url: ${webParams.url}")
            }
            webView.destroy()
        }


        webView.setWebActionCallback { action, _ ->
            when (action) {
                0 -> {
                    // The pending timeout is cancelled first so the WebView is not destroyed a
                    // second time after 15000 ms.
                    mainLooper.removeCallbacks(destroyWebViewRunnable)
                    webView.destroy()
                }
            }
        }

        //预加载
        webView.loadUrl(webParams.url)
        //定时器为 15秒
        mainLooper.postDelayed(destroyWebViewRunnable, 15 * 1000L)
    }

}
