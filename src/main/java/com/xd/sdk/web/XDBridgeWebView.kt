/*
 * Builds a WebView that hosts a JavaScript bridge to the SDK. Every constructor runs init, which
 * sets up the web settings, a custom user agent, a WebBridgeController and the two bridge clients.
 * Page events reach BridgeWebViewClient through an anonymous WebViewClient that forwards them.
 * Handler registration and native-to-page calls pass straight to the controller. The hosting
 * Activity comes from the view's context or from a soft reference, and destroy tears all of this
 * down in a fixed order.
 */
package com.xd.sdk.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.bridge.WebBridgeController
import com.xd.sdk.web.kit.BridgeWebChromeClient
import com.xd.sdk.web.kit.BridgeWebViewClient
import com.xd.sdk.web.kit.XDWebChromeClientDelegate
import com.xd.sdk.web.kit.XDWebViewClientDelegate

import java.lang.ref.SoftReference
import java.util.Locale

@SuppressLint(value = ["JavascriptInterface", "SetJavaScriptEnabled", "ViewConstructor"] )
internal class XDBridgeWebView : WebView, IBridgeWebView {

    private var mWebViewContainer: IWebViewContainer? = null

    private var softReference: SoftReference<Activity>? = null

    private lateinit var bridgeChromeClient: BridgeWebChromeClient

    private lateinit var bridgeViewClient: BridgeWebViewClient

    private lateinit var controller: WebBridgeController
    // Web 同步回调通知 XD SDK
    private var webActionCallback: WebActionCallback? = null

    /**
     * Set by onRenderProcessGone so that destroy skips calls on a dead renderer; destroy resets it
     * to false at the end.
     */
    private var isRenderProcessGone = false

    companion object {


        // Android N 以下通过 createConfigurationContext 包装上下文后再交给 WebView
        private fun getFixedContextBelowAndroidN(context: Context): Context {
            // Below Android N the WebView gets a new configuration context built from the current
            // resources configuration, so its own context is no longer the Activity that was
            // passed in.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                context.createConfigurationContext((context.resources.configuration))
            else context
        }
    }

    constructor(context: Context) : super(getFixedContextBelowAndroidN(context)) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContextBelowAndroidN(context), attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet? , defStyleAttr: Int) : super(getFixedContextBelowAndroidN(context), attrs, defStyleAttr) {
        init()
    }


    /**
     * The result is the default agent plus " Android/<os> XDSDK/... (...; <region>)". The region
     * is the config's region type name lowercased with Locale.US, or "cn" when the config, type or
     * name is null, so "GLOBAL" becomes "global)". setPreloadTag relies on the closing parenthesis
     * being the last character.
     */
    private fun generateUserAgent(): String {
        val sb = StringBuilder()
        sb.append(settings.userAgentString)
        sb.append(" Android/")
        sb.append(DeviceUtils.getOSVersion())
        sb.append(" XDSDK/7.7.3 (7070300; ")
        val config = XDConfigManager.getInstance().xdConfig
        var region = config?.regionType?.typeName?.lowercase(Locale.US) ?: "cn"
        sb.append("$region)")
        return sb.toString()

    }

    private fun init(){
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = true
        //设置可以使用localStorage
        settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        //是否允许访问文件
        settings.allowFileAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        //是否允许通过file url加载的Javascript读取其他的本地文件,Android 4.1前默认允许,4.1+默认禁止
        settings.allowFileAccessFromFileURLs = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.loadWithOverviewMode = true
        settings.textZoom = 100 //强制让web页面不受系统字体大小设置的影响
        //无需用户手动触发即可播放
        settings.mediaPlaybackRequiresUserGesture = false
        // Reads the current default agent before overwriting it, so the suffix is added once per
        // init.
        settings.userAgentString = generateUserAgent()

        // 初始化 桥接控制器
        controller = WebBridgeController(this)

        bridgeViewClient = BridgeWebViewClient(controller)
        bridgeChromeClient = BridgeWebChromeClient()
        // Only these five callbacks are forwarded to bridgeViewClient; every other WebViewClient
        // callback keeps the platform default.
        webViewClient =  object : WebViewClient(){

            override fun onPageFinished(view: WebView?, url: String?) {
                bridgeViewClient.onPageFinished(view, url)

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                bridgeViewClient.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                bridgeViewClient.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // The flag is set before delegating so that it holds even if the delegate's return
                // value lets the app continue.
                isRenderProcessGone = true
                return bridgeViewClient.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return bridgeViewClient.shouldOverrideUrlLoading(view, url)
            }
        }

        webChromeClient = bridgeChromeClient

        (context as? Activity)?.apply {
            // Holds the Activity only when the context is one, which is not the case below Android
            // N after wrapping; attachActivity covers that case.
            softReference = SoftReference(this)
        }

    }

    /**
     * Delegates reach page events only through bridgeViewClient, which is always set because every
     * constructor runs init.
     */
    fun setWebViewClientDelegate(webViewClientDelegate: XDWebViewClientDelegate) {
        bridgeViewClient.setDelegate(webViewClientDelegate)
    }

    fun setWebChromeClientDelegate(webChromeClientDelegate: XDWebChromeClientDelegate) {
        bridgeChromeClient.setDelegate(webChromeClientDelegate)
    }

    /**
     * While the renderer is alive, this blanks the page, disables JavaScript, stops loading and
     * clears state first. Detaching from the parent, dropping references and releasing the
     * controller always happen before super.destroy.
     */
    override fun destroy() {
        if (!isRenderProcessGone) {
            loadUrl("about:blank")

            settings.javaScriptEnabled = false
            stopLoading()
            clearMatches()
            clearHistory()
            clearDisappearingChildren()
            clearAnimation()
        }
        (parent as? ViewGroup)?.removeView(this)
        removeAllViewsInLayout()
        removeAllViews()
        setWebChromeClient(null)
        mWebViewContainer = null
        softReference?.clear()
        softReference = null

        controller.release()
        super.destroy()
        webActionCallback = null
        isRenderProcessGone = false
    }

    override fun providerWebViewContainer(): IWebViewContainer? {
        return mWebViewContainer
    }


    override fun callHandler(handler: String, args: Any?, callback: ((String) -> Unit)?) {
       controller.callHandler(handler, args, callback)
    }

    override fun evaluate(script: String, callback: Any?) {
        evaluateJavascript(script,null)
    }

    /**
     * Prefers the view's own context. Otherwise it returns the soft reference's Activity, which is
     * null once the reference has been cleared or collected.
     */
    override fun providerActivity(): Activity? {
        if (context is Activity) {
            return context as Activity
        } else if (softReference != null) {
            return softReference?.get()
        }
        return null
    }

    /**
     * Replaces any Activity captured in init.
     */
    override fun attachActivity(activity: Activity) {
        softReference = SoftReference(activity)
    }

    override fun addJavascript(obj: Any, interfaceName: String) {
        addJavascriptInterface(obj,interfaceName)
    }

    override fun setWebViewContainer(container: IWebViewContainer?) {
        mWebViewContainer = container
    }


    override fun registerHandler(handler: IWebFunction) {
        controller.registerHandler(handler)
    }

    override fun getWebActionCallback(): WebActionCallback? {
        return webActionCallback
    }

    override fun setWebActionCallback(callback: WebActionCallback?) {
        webActionCallback = callback
    }

    //webview预加载 添加标示
    fun setPreloadTag() {
        // Drops the final ")" and appends "; preload)", so "...; cn)" becomes "...; cn; preload)".
        settings.userAgentString = settings.userAgentString.substring(0, settings.userAgentString.length - 1) + "; " + "preload" + ")"

    }
}
