/*
 * Contract a WebView must meet to host the bridge. It covers registering native handlers, calling
 * page handlers with an optional result callback, exposing JavaScript objects, loading URLs and
 * evaluating script. It also holds the associated activity, container and action callback.
 */
package com.xd.sdk.web.bridge

import android.app.Activity
import com.xd.sdk.common.callback.WebActionCallback

/**
 * webview 与js交互接口定义，独立出接口为了方便自定义webview
 */
interface IBridgeWebView {

    /**
     * 原生注册H5 handler, 可通过 callHandler 进行触发
     */
    fun registerHandler(functionName: IWebFunction)

    /**
     * 原生主动调用H5方法
     * @param handlerName H5注册的function
     * @param data 需传输的数据
     */
    fun callHandler(
        handlerName: String,
        data: Any?,
        callback: ((String) -> Unit)?
    )

    /**
     * 注册java方法给Js调用
     */
    fun addJavascript(jsInterface: Any, interfaceName: String)

    fun attachActivity(activity: Activity)

    /**
     * 提供关联的Activity
     */
    fun providerActivity(): Activity?

    /**
     * 加载H5地址
     */
    fun loadUrl(url: String)

    /**
     * 销毁webvie，反注册
     */
    fun destroy()

    /**
     * WebBridgeJavascriptImpl reads this on the main thread to check the page host against the
     * whitelist before running a handler.
     */
    fun getUrl(): String?

    fun evaluate(script: String, resultCallback: Any?)

    fun setWebViewContainer(container: IWebViewContainer?)

    fun providerWebViewContainer(): IWebViewContainer?

    /**
     * 注册页面生命周期监听
     */
    fun getWebActionCallback(): WebActionCallback?

    fun setWebActionCallback(callback: WebActionCallback?)


}
