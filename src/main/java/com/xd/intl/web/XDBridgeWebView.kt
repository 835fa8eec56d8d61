/*
 * A WebView with a JavaScript bridge. init turns on JavaScript and DOM storage, builds a custom
 * user agent, and installs a WebBridgeController that the view client wraps. Handler calls and
 * registrations pass straight to that controller, and delegates can be put into the view and
 * chrome clients after construction. The hosting Activity comes from the context or from a soft
 * reference set in init or by attachActivity. destroy blanks and detaches the view, clears its
 * state and releases the controller before the platform teardown.
 */
package com.xd.intl.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.bridge.WebBridgeController
import com.xd.intl.web.kit.BridgeWebChromeClient
import com.xd.intl.web.kit.BridgeWebViewClient
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import com.xd.intl.web.kit.XDWebViewClientDelegate
import java.lang.ref.SoftReference
import java.util.Locale

@SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "ViewConstructor")
class XDBridgeWebView : WebView, IBridgeWebView {
    /**
     * Null until setWebViewController sets it; it is only handed back by
     * providerWebViewController.
     */
    private var mWebViewContainer: IWebViewController? = null
    /**
     * A soft reference can be cleared by the collector under memory pressure, so get() may return
     * null; destroy clears it.
     */
    private var softReference: SoftReference<Activity>? = null
    /**
     * These three are created in init, so bridge calls, delegate setters and destroy all depend on
     * init having run.
     */
    private lateinit var controller: WebBridgeController
    private lateinit var bridgeViewClient: BridgeWebViewClient
    private lateinit var bridgeChromeClient: BridgeWebChromeClient

    constructor(context: Context) : super(getFixedContextBelowAndroidN(context)) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet?) : super(getFixedContextBelowAndroidN(context), attrs) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContextBelowAndroidN(context), attrs, defStyleAttr) {
        init()
    }

    /**
     * Adds the OS version, SDK tag and lowercased region name to the platform user agent, with cn
     * when no config or region is set; the result always ends with ')', which setPreloadTag relies
     * on.
     */
    @Suppress("ReplaceGetOrSet")
    private fun generateUserAgent(): String {
        return  StringBuilder().append(settings.userAgentString).append(" Android/")
            .append(DeviceUtils.getOSVersion()).append(" XDSDK/6.26.1 (6026010; ")
            .append(XDConfigManager.getInstance().xdConfig?.regionType?.typeName?.lowercase(Locale.US) ?: "cn").append(')').toString()
    }

    @Suppress("ReplaceGetOrSet", "DEPRECATION")
    private fun init() {
        settings.javaScriptEnabled = true
        // allow the JS to open new windows automatically
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // set using wide viewport meta tag
        settings.useWideViewPort = true
        // set dom
        settings.domStorageEnabled = true
        // set accept third party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        // do not let secure pages load content over HTTP
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // File URLs may load, but the next two flags keep scripts on file pages from reading other
        // files or other origins.
        settings.allowFileAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        // use the default cache mode
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.loadWithOverviewMode = true
        settings.textZoom = 100
        // allow the video autoplay
        settings.mediaPlaybackRequiresUserGesture = false
        // set custom User-Agent
        settings.userAgentString = generateUserAgent()
        // The view client wraps the controller, so the controller must exist before the clients
        // are built and installed.
        controller = WebBridgeController(this)
        bridgeViewClient = BridgeWebViewClient(controller)
        bridgeChromeClient = BridgeWebChromeClient()
        setWebViewClient(bridgeViewClient)
        setWebChromeClient(bridgeChromeClient)
        // Below API 24 the superclass got a configuration context, which is not an Activity, so
        // there only attachActivity supplies one.
        if (context is Activity) {
            softReference = SoftReference(context as Activity)
        }
    }

    /**
     * Returns the view's own context when it is an Activity, otherwise whatever the soft reference
     * still holds, otherwise null.
     */
    override fun providerActivity(): Activity? {
        if (context is Activity) {
            return context as Activity
        }
        if (softReference != null) {
            return softReference!!.get()
        }
        return null
    }

    override fun providerWebViewController(): IWebViewController? {
        return mWebViewContainer
    }

    override fun callHandler(handler: String, data: Any?, callback: ((String?) -> Unit)?) {
        controller.callHandler(handler, data, callback)
    }

    override fun registerHandler(handler: IWebFunction) {
        controller.registerHandler(handler)
    }

    /**
     * The obj argument is ignored and no result callback is given, so the script's return value is
     * dropped.
     */
    override fun evaluate(script: String, obj: Any?) {
        evaluateJavascript(script, null)
    }

    override fun addJavascript(obj: Any, interfaceName: String) {
        addJavascriptInterface(obj, interfaceName)
    }

    override fun setWebViewController(webViewController: IWebViewController?) {
        mWebViewContainer = webViewController
    }

    /**
     * Blanks the page and removes the view from any parent first, then stops JS and clears state,
     * drops the Activity reference, releases the controller, and calls the platform destroy last,
     * after which the view must not be used again.
     */
    override fun destroy() {
        loadUrl("about:blank")
        (parent as? ViewGroup)?.removeView(this)
        //Settings stop js
        settings.javaScriptEnabled = false
        stopLoading()
        clearMatches()
        clearHistory()
        clearDisappearingChildren()
        clearAnimation()
        removeAllViewsInLayout()
        removeAllViews()
        webChromeClient = null
        softReference?.clear()
        softReference = null
        controller.release()
        super.destroy()
    }

    /**
     * Replaces any Activity recorded in init, so a view built from a non-Activity context can
     * still supply one to providerActivity.
     */
    override fun attachActivity(activity: Activity) {
        softReference = SoftReference(activity)
    }

    /**
     * Drops the final ')' and closes with '; preload)', so '... (6026010; cn)' becomes '...
     * (6026010; cn; preload)'; a second call would add the tag again.
     */
    fun setPreloadTag() {
        val userAgentString = settings.userAgentString
        settings.userAgentString = "${userAgentString.substring(0, userAgentString.length - 1)}; preload)"
    }

    /**
     * Writes into the client made in init, so the delegate takes effect on that already-installed
     * client.
     */
    fun setWebViewClientDelegate(webViewClientDelegate: XDWebViewClientDelegate) {
        bridgeViewClient.delegate = webViewClientDelegate
    }

    fun setWebChromeClientDelegate(webChromeClientDelegate: XDWebChromeClientDelegate) {
        bridgeChromeClient.setDelegate(webChromeClientDelegate)
    }

    companion object {
        // below Android N the WebView gets a configuration context
        private fun getFixedContextBelowAndroidN(context: Context): Context {
            // API 24 is Android N; from there on the context is passed through unchanged.
            return if (Build.VERSION.SDK_INT < 24) context.createConfigurationContext(context.resources.configuration) else context
        }
    }
}
