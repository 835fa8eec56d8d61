/*
 * Shows a full-screen dialog that hosts a bridge web view, loads the URL passed in its arguments
 * and lets the page drive native UI through bridge messages. newInstance packs the URL, a function
 * name and JSON-encoded data into the arguments. initView binds the views and installs delegates
 * that switch between the web view and an error view, then handlerParams checks the URL, applies
 * its query options and loads it. Bridge messages reach providerJsBridgeData and change the close
 * button, navigation bar or background, or close the dialog; closing is reported to the callback
 * as action 0 and game messages as action 1. File chooser requests open a system document picker,
 * and the result is passed back through onActivityResult.
 */
package com.xd.sdk.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.R
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.invisible
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.IWebViewContainer
import com.xd.sdk.web.function.UiWebFunction
import com.xd.sdk.web.kit.ColorUtil
import com.xd.sdk.web.kit.XDWebChromeClientDelegate
import com.xd.sdk.web.kit.XDWebViewClientDelegate

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Collections
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class XDWebBridgeFragment : BaseDialogFragment(), IWebViewContainer {

    companion object {
        const val TAG = "XDWebBridgeFragment"
        private const val URL = "url"
        private const val FUNCTION_NAME = "functionName"
        private const val DATA = "data"
        /**
         * Request code that onActivityResult matches so it only handles the document picker's
         * result.
         */
        private const val WEB_FILE_CHOOSER_REQUEST_CODE = 1111
        /**
         * Number of seconds before the close button is forced visible again when a request gives
         * no duration.
         */
        private const val DEFAULT_CLOSE_BUTTON_DURATION = 3

        /**
         * Data is turned into a JSON string so it fits in a String argument. The callback is
         * stored only in this instance's field, not in the bundle, so a fragment rebuilt from
         * saved state has no callback.
         */
        fun newInstance(webParams: WebParams, callback: WebActionCallback?): XDWebBridgeFragment {
            val intent = XDWebBridgeFragment()
            val bundle = Bundle()
            bundle.putString(URL, webParams.url)
            bundle.putString(FUNCTION_NAME, webParams.functionName)
            bundle.putString(DATA, GsonUtils.obj2Json(webParams.data))
            intent.arguments = bundle
            intent.webActionCallback = callback

            return intent
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bridge_web
    }

    private var rlRootLayout: RelativeLayout? = null
    private var vNav: View? = null
    private var titleBar: LinearLayout? = null
    private var ivInTitleBack: ImageButton? = null
    private var ivInTitleClose: ImageButton? = null
    private var tvInTitle: TextView? = null
    private var flContentContainer: FrameLayout? = null

    private var llErrorView: LinearLayout? = null

    /**
     * 是否加载出错
     */
    private var isReceivedError = false
    private var webView: XDBridgeWebView? = null

    override fun initView(view: View) {
        rlRootLayout = view.findViewById(R.id.rl_root_container)
        vNav = view.findViewById(R.id.v_nav)

        // The back button goes through onDialogBackPressed, so it steps back through web history
        // before it closes the dialog.
        titleBar = view.findViewById<LinearLayout?>(R.id.title_bar)?.apply {
            tvInTitle = findViewById(R.id.tv_title)
            ivInTitleBack = findViewById<ImageButton?>(R.id.iv_back)?.apply {
                this.setOnClickListener {
                    onDialogBackPressed()
                }
            }
            ivInTitleClose = findViewById<ImageButton?>(R.id.iv_close)?.apply {
                this.setOnClickListener {
                    dismissWithCallback()
                }
            }
        }
        flContentContainer = view.findViewById(R.id.fl_content_container)
        // Tapping anywhere on the error view reloads the page.
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            this.setOnClickListener {
                errorReload()
            }
        }
        view.findViewById<TextView>(R.id.tv_error_tips)?.apply {
            text = getLocalizedString(R.string.tds_loading_error_retry)
        }
        webView = view.findViewById<XDBridgeWebView>(R.id.containerWebView)?.apply {
            this.setBackgroundColor(Color.TRANSPARENT)
            // Registering this fragment as container routes the page's bridge messages to
            // providerJsBridgeData.
            this.setWebViewContainer(this@XDWebBridgeFragment)
            activity?.let {
                attachActivity(it)
            }
            this.setWebViewClientDelegate(object : XDWebViewClientDelegate() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    hideLoading()
                    // onPageFinished still fires after an error, so this flag lets it keep the
                    // error view instead of hiding it.
                    isReceivedError = true
                    showErrorView()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideLoading()
                    if (isReceivedError) {
                        showErrorView()
                    } else {
                        hideErrorView()
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The flag is reset at every page start, so a retry or a new navigation clears
                    // an earlier failure. The order is: start resets it, an error sets it, and
                    // finish reads it.
                    isReceivedError = false
                }
            })

            this.setWebChromeClientDelegate(object : XDWebChromeClientDelegate() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    // Returning true means the page waits for filePathCallback, which
                    // onActivityResult answers.
                    return handleWebFileChooser(webView, filePathCallback, fileChooserParams)
                }
            })

        }

        // Runs after the web view and its delegates are set, so the first load already reports
        // errors and completion to them.
        handlerParams()
        fitsWindowStyle()
    }


    /**
     * 处理传递的参数
     */
    private fun handlerParams() {
        // Both `return`s below sit inside inline lambdas, so they leave handlerParams. An invalid
        // or unparsable URL closes the dialog with null data and also skips the function call
        // further down.
        arguments?.apply {
            val url = getString(URL)
            url?.apply {
                if (!URLUtil.isValidUrl(this)) {
                    XDLogger.w("invalid url: $this")
                    dismissWithCallback()
                    return
                }
                kotlin.runCatching {
                    Uri.parse(this)
                }.onFailure {
                    XDLogger.w("parse url error: ${it.message}")
                    dismissWithCallback()
                    return
                }.onSuccess { uri ->
                    handleUrlParams(uri)
                    // handleUrlParams must run first because it sets loadingEnable. In the reverse
                    // order the default false would apply and no loading would show.
                    showLoading()
                    webView?.loadUrl(this)
                }

            }

            // Runs even when no URL was given. It is called as soon as loading starts, with the
            // raw data string and no response handler.
            getString(FUNCTION_NAME)?.apply {
                webView?.callHandler(this, getString(DATA), null)
            }
        }
    }

    private fun calculateTitleBarHeight() {
        // -1 in the first slot means the padding has not been captured yet. The original padding
        // is recorded only once, so repeated inset passes add to it instead of piling up. For
        // example, a top of 8 with a 24 status bar gives 32 every time, not 56.
        if (titleBarOriginPaddingArray[0] == -1) {
            titleBar?.apply {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    /**
     * Insets are added to the captured original padding, so calculateTitleBarHeight must run
     * first, or -1 would be added.
     */
    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        titleBar?.apply {
            setPadding(
                titleBarOriginPaddingArray[0] + left,
                titleBarOriginPaddingArray[1] + top,
                titleBarOriginPaddingArray[2] + right,
                titleBarOriginPaddingArray[3] + bottom
            )
        }
    }

    /**
     * 处理URL 中的相关参数
     */
    private fun handleUrlParams(uri: Uri) {
        // A missing xdBgColor falls back to F2F2F2. A conversion or parse failure is only logged
        // and leaves the background as it was.
        kotlin.runCatching {
            val backgroundColor = uri.getQueryParameter("xdBgColor") ?: "F2F2F2"
            val argbFormat = ColorUtil.colorString2ARGBFormat(backgroundColor)
            rlRootLayout?.apply {
                setBackgroundColor(Color.parseColor(argbFormat))
            }
        }.onFailure {
            XDLogger.w("handleUrlParams error: ${it.message}")
        }

        //设置是否显示关闭按钮
        JSONObject().apply {
            // An absent parameter gives true, and a value of "false" or "0" gives false. No
            // duration is set, so the close button timer uses the default of 3 seconds.
            val close = uri.getBooleanQueryParameter("xdClose", true)
            put("visible", close)
            handlerCloseButtonAction(this)
        }

        //设置是否显示loading
        loadingEnable = uri.getBooleanQueryParameter("xdLoading", true)

        // An absent xdTitle puts null, which org.json treats as removing the key, so
        // handlerNavigationAction sets the title to an empty string.
        JSONObject().apply {
            val nav = uri.getBooleanQueryParameter("xdNav", true)
            val title: String? = uri.getQueryParameter("xdTitle")
            put("visible", nav)
            put("title", title)
            handlerNavigationAction(this)
        }
    }

    /**
     * 是否显示加载loading
     */
    private var loadingEnable = false

    /**
     * Shows only when xdLoading allowed it, while hideLoading below always dismisses.
     */
    private fun showLoading() {
        if (loadingEnable) {
            LoadingManager.showLoading(activity)
        }
    }

    private fun hideLoading() {
        LoadingManager.dismissLoading()
    }

    /**
     * 显示错误页面
     */
    private fun showErrorView() {
        llErrorView?.visible()
        webView?.gone()
    }

    /**
     * 隐藏错误页面
     */
    private fun hideErrorView() {
        llErrorView?.gone()
        webView?.visible()
    }

    /**
     * 加载错误重新加载
     */
    private fun errorReload() {
        // The error view is hidden here, but the web view stays gone until onPageFinished calls
        // hideErrorView.
        webView?.reload()
        llErrorView?.gone()
        showLoading()
    }

    /**
     * Set only through newInstance; while it is null, closing and game messages go unreported.
     */
    private var webActionCallback: WebActionCallback? = null

    /**
     * Dispatch is by function name, and unknown names are ignored. gameMessage turns the JSON into
     * a map and passes it as action 1 without closing the dialog.
     */
    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        when {
            functionName == UiWebFunction.CloseButtonWebFunction.getName() -> {
                //通知关闭按钮相关的属性变化 --显示关闭按钮/隐藏关闭按钮
                handlerCloseButtonAction(data)
            }

            functionName == UiWebFunction.NavigationWebFunction.getName() -> {
                //处理导航栏
                handlerNavigationAction(data)
            }

            functionName == UiWebFunction.ClosePageWebFunction.getName() -> {
                //处理关闭页面
                dismissWithCallback(data)
            }

            functionName == UiWebFunction.BackgroundColorWebFunction.getName() -> {
                //处理背景色
                handlerBackgroundColorAction(data)
            }

            functionName == "gameMessage" -> {
                //处理游戏消息
                webActionCallback?.onAction(
                    1,
                    GsonUtils.gson.fromJson<Map<String, Any>>(data.toString(),
                        object : TypeToken<Map<String, Any>>() {}.type)
                )
            }

        }
    }

    /**
     * 处理背景色
     */
    private fun handlerBackgroundColorAction(data: JSONObject) {
        kotlin.runCatching {
            // A missing key gives an empty string, which goes on to ColorUtil; any failure is only
            // logged.
            val backgroundColor = data.optString("backgroundColor")
            val argbFormat = ColorUtil.colorString2ARGBFormat(backgroundColor)
            rlRootLayout?.apply {
                setBackgroundColor(Color.parseColor(argbFormat))
            }
        }.onFailure {
            XDLogger.w("setBackgroundColor error: ${it.message}")
        }
    }

    private var handleCloseBtnDisposable: Disposable? = null

    /**
     * 处理显示 关闭按钮
     */
    private fun handlerCloseButtonAction(data: JSONObject) {
        // Disposing the pending timer first means only the latest request's timer can run.
        handleCloseBtnDisposable?.apply {
            dispose()
        }

        // A missing "visible" counts as false and hides the button.
        val show = data.optBoolean("visible")
        val duration = data.optInt("duration", DEFAULT_CLOSE_BUTTON_DURATION)
        if (show) {
            ivInTitleClose?.apply {
                visible()
            }
        } else {
            ivInTitleClose?.apply {
                invisible()
            }
        }

        // After the delay, this calls back with the fallback {visible:true}, which has no
        // duration, so it shows the button and schedules itself again every 3 seconds. For
        // example, visible false with duration 5 hides the button, shows it after 5 s, and then
        // re-shows it every 3 s.
        handleCloseBtnDisposable = handleCloseBtnFallbackObservable
            .delay(duration.toLong(), TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handlerCloseButtonAction(it)
            }
    }

    /**
     * 处理导航栏状态
     */
    private fun handlerNavigationAction(data: JSONObject) {
        // A missing "visible" hides the bar. When hidden, vNav is removed from the layout, while
        // back and title only turn invisible and keep their space.
        val visible = data.optBoolean("visible", false)
        if (visible) {
            vNav?.apply {
                visible()
            }
            ivInTitleBack?.apply {
                visible()
            }
            tvInTitle?.apply {
                visible()
            }
        } else {
            vNav?.apply {
                gone()
            }
            ivInTitleBack?.apply {
                invisible()
            }

            tvInTitle?.apply {
                invisible()
            }
        }
        // The title is always overwritten, so a message with no title clears it.
        tvInTitle?.apply {
            text = data.optString("title")
        }
    }

    /**
     * Action 0 is reported before the dismiss. Its data is null when closing comes from the close
     * button, back navigation or a bad URL.
     */
    private fun dismissWithCallback(data: JSONObject? = null) {
        webActionCallback?.apply {
            val actionData = if (data != null) {
                GsonUtils.gson.fromJson<Map<String, Any>>(
                    data.toString(),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            } else {
                null
            }

            onAction(
                0,
                actionData
            )
        }
        // Allowing state loss lets the dialog close even after its state has been saved.
        dismissAllowingStateLoss()
    }

    private fun handleWebFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // A new request replaces any earlier stored callback.
        this.filePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        val acceptTypes: Serializable = fileChooserParams?.acceptTypes ?: "*/*"
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            acceptTypes
        )
        intent.putExtra(
            Intent.EXTRA_ALLOW_MULTIPLE,
            fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
        )
        // The picker gets a wildcard type, and EXTRA_MIME_TYPES does the narrowing.
        intent.type = "*/*"
        kotlin.runCatching {
            // This return is inside an inline lambda, so it leaves handleWebFileChooser with true.
            // If the launch throws, the method returns false instead.
            startActivityForResult(intent, WEB_FILE_CHOOSER_REQUEST_CODE)
            return true
        }.onFailure {
            XDLogger.e("handle file chooser error: ${it.message}")
            return false
        }
        return false
    }

    /**
     * WebView 用于接收Web端返回的文件
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WEB_FILE_CHOOSER_REQUEST_CODE) {
            // A cancel or an empty result answers null, so the page's chooser ends with no files.
            if (data == null || resultCode != Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(null)
            } else {
                val clipDataUris: List<Uri> = getClipDataUris(data)
                filePathCallback?.onReceiveValue(clipDataUris.toTypedArray())
            }
            // Cleared after every result so the same callback is never answered twice.
            filePathCallback = null
        }
    }

    /**
     * A single pick arrives in data and multiple picks in clipData. The LinkedHashSet keeps their
     * order and drops repeats. For example, data=A and clip=[A,B] give [A,B].
     */
    private fun getClipDataUris(intent: Intent): List<Uri> {
        val resultSet = LinkedHashSet<Uri>()
        val data = intent.data
        if (data != null) {
            resultSet.add(data)
        }
        val clipData = intent.clipData
        // With neither present, the page gets an empty array rather than null.
        if (clipData == null && resultSet.isEmpty()) {
            return Collections.emptyList()
        } else if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                val uri = clipData.getItemAt(i).uri
                if (uri != null) {
                    resultSet.add(uri)
                }
            }
        }
        val decoded: MutableList<Uri> = ArrayList(resultSet)
        return decoded
    }

    private fun fitsWindowStyle() {
        // Keeps the system bars shown and sets the dim amount to 0 so no shade covers what lies
        // behind the dialog.
        dialog?.window?.apply {
            WindowCompat.getInsetsController(this, this.decorView)?.apply {
                //系统栏
                this.show(WindowInsetsCompat.Type.systemBars())
            }

            this.attributes.also { layoutParams ->
                //设置背景阴影为0，这样就不会有背景遮罩了
                this.setDimAmount(0f)
                this.attributes = layoutParams
            }
        }

        titleBar?.apply {
            // Only left, top and right come from the system bars and the display cutout; bottom
            // stays 0. The insets are returned unconsumed so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                calculateTitleBarHeight()

                val systemBar = insets.getInsets(WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout())
                setTitleBarPadding(systemBar.left, systemBar.top, systemBar.right, 0)
                insets
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        // The web view and the close button timer are released before the base teardown runs.
        webView?.destroy()
        handleCloseBtnDisposable?.dispose()
        super.onDestroy()
        filePathCallback = null
    }

    override fun onDialogBackPressed() {
        // Back steps through web history first and closes only when there is none left.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            dismissWithCallback()
        }
    }

    /**
     * Ignores the requested size and always fills the screen.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * One shared object is reused for every fallback emission. It holds visible=true and no
     * duration, so each repeat uses the 3-second default.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        Observable.just(JSONObject().apply {
            put("visible", true)
        })
    }

    /**
     * Holds the left, top, right and bottom padding in that order.
     */
    private val titleBarOriginPaddingArray: IntArray by lazy {
        IntArray(4) { -1 }
    }
}
