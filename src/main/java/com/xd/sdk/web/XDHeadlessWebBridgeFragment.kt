/*
 * A fragment that holds a hidden bridge WebView and shows no UI. It loads a page, lets the page
 * talk to native code, and removes itself when the page finishes. The first newInstance forwards
 * closePage and gameMessage calls from the page, through providerJsBridgeData, to a
 * WebActionCallback. The second newInstance queues one call to an H5 handler and sends the reply
 * to a lambda. A load error and closePage both end in finishWithCallback, which notifies whichever
 * callback was set and then commits the removal.
 */
package com.xd.sdk.web

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.function.GameMessageWebFunction
import com.xd.sdk.web.function.UiWebFunction
import com.xd.sdk.web.function.json2Obj
import com.xd.sdk.web.kit.XDWebViewClientDelegate

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONObject

/**
 * 无 UI 模式的 WebView 容器：在隐藏的 XDBridgeWebView 中加载 url，页面通过桥与原生交互，结束后移除自身。
 *
 * - newInstance(url, callback)：closePage 以 action 0 回调后移除自身，gameMessage 以 action 1 回调；
 *   加载出错时没有可关闭的界面，同样以 action 0（data 为 null）回调后移除自身。
 * - newInstance(url, functionName, data, callback)：页面加载后调用 H5 handler functionName，传入 data，
 *   H5 回应后把结果交给 callback 并移除自身。
 *
 * 回调只保存在实例字段中，不写入 arguments。
 */
class XDHeadlessWebBridgeFragment : Fragment(), IWebViewContainer {

    companion object {
        const val TAG = "XDHeadlessWebBridgeFragment"
        private const val URL = "url"
        private const val FUNCTION_NAME = "functionName"
        private const val DATA = "data"

        /**
         * The counter is shared by all instances, so successive tags read
         * XDHeadlessWebBridgeFragment_1, _2 and so on, even when they come from different threads.
         */
        private val tagIndex = AtomicInteger(0)

        /**
         * 每个实例一个 tag，多个无 UI 页面可同时存在。
         */
        fun nextTag(): String = "${TAG}_${tagIndex.incrementAndGet()}"

        fun newInstance(url: String, callback: WebActionCallback?): XDHeadlessWebBridgeFragment {
            val fragment = XDHeadlessWebBridgeFragment()
            fragment.arguments = Bundle().apply {
                putString(URL, url)
            }
            fragment.webActionCallback = callback
            return fragment
        }

        fun newInstance(
            url: String,
            functionName: String,
            data: Any?,
            callback: (String) -> Unit
        ): XDHeadlessWebBridgeFragment {
            val fragment = XDHeadlessWebBridgeFragment()
            fragment.arguments = Bundle().apply {
                putString(URL, url)
                putString(FUNCTION_NAME, functionName)
                // evaluateJavascript passes the page's org.json value, which Gson cannot write
                putString(DATA, if (data is JSONObject || data is JSONArray) data.toString() else GsonUtils.obj2Json(data))
            }
            fragment.resultCallback = callback
            return fragment
        }
    }

    private var webActionCallback: WebActionCallback? = null

    private var resultCallback: ((String) -> Unit)? = null

    private var webView: XDBridgeWebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built on the host activity and kept GONE. Setting this fragment as the
        // container sends the page's bridge calls to providerJsBridgeData.
        webView = XDBridgeWebView(activity).apply {
            visibility = View.GONE
            setWebViewContainer(this@XDHeadlessWebBridgeFragment)
            setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    XDLogger.w("$TAG load error: $errorCode, $description, $failingUrl")
                    // A failed load ends like closePage with no data: action 0 with null data, or
                    // "" for the result lambda.
                    finishWithCallback()
                }
            })
        }
        arguments?.apply {
            getString(URL)?.let {
                // The page load starts before the handler call is queued, and the bridge holds the
                // call until the page is ready.
                webView?.loadUrl(it)
            }
            // 消息在页面加载完成前进入桥的队列，加载完成后发给 H5
            getString(FUNCTION_NAME)?.let { functionName ->
                webView?.callHandler(functionName, getString(DATA)) { result ->
                    resultCallback?.invoke(result)
                    // Cleared after the first reply, so a later reply or a finishWithCallback
                    // cannot call the lambda twice.
                    resultCallback = null
                    removeSelf()
                }
            }
        }
        return webView
    }

    override fun providerJsBridgeData(key: String, data: JSONObject) {
        when (key) {
            UiWebFunction.ClosePageWebFunction.getName() -> finishWithCallback(data)

            // A game message does not end the page; only closePage or an error removes the
            // fragment.
            GameMessageWebFunction.TAG -> webActionCallback?.onAction(1, data.toString().json2Obj())
        }
    }

    private fun finishWithCallback(data: JSONObject? = null) {
        // Both callbacks are tried. Only the one set by the chosen newInstance is non-null, so
        // exactly one of them fires.
        webActionCallback?.onAction(0, data?.toString().json2Obj())
        resultCallback?.invoke(data?.toString() ?: "")
        resultCallback = null
        removeSelf()
    }

    private fun removeSelf() {
        // Nothing happens when the fragment is already detached. Allowing state loss lets the
        // removal commit even after the activity has saved its state.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        // The WebView is destroyed here, at the fragment's end, and not in onDestroyView.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
