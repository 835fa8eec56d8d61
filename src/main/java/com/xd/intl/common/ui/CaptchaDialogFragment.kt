/*
 * Shows a captcha web page inside a dialog and reports the outcome to a listener as a Kotlin
 * Result. initView finds the views and configures the WebView through the JS delegate. It then
 * subscribes to messages posted by the page, starts the first load, and hides the close button
 * behind a 3000 ms fallback timer. Page messages and the timer's own message both reach
 * handleJSCallbackData on the main thread, which clears loading, toggles the close button, or
 * delivers success and dismisses. A load error swaps in a tap-to-retry view, and loadingShown
 * tracks the loading toast so onDestroy can clear it.
 */
package com.xd.intl.common.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class CaptchaDialogFragment : BaseDialogFragment() {

    companion object {
        private const val URL_PATH = "captcha"

        private const val ACTION_LOADED = "action_loaded"
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK = "action_handleCloseButtonFallback"

        const val TAG = "CaptchaDialogFragment"

        /**
         * The scene goes into the arguments bundle, but the listener is kept only in a field, so
         * an instance rebuilt from arguments alone has a null listener and every result call is
         * skipped.
         */
        fun newInstance(captchaScene: String, onCaptchaResultListener: ICaptchaResultListener): CaptchaDialogFragment {
            val captchaDialog = CaptchaDialogFragment()
            val args = Bundle().apply {
                putString("captchaScene", captchaScene)
            }
            captchaDialog.arguments = args
            captchaDialog.onCaptchaResultListener = onCaptchaResultListener
            return captchaDialog
        }
    }

    /**
     * Holds the JS-message subscription made in addObserver, and is cleared in onDestroy.
     */
    private val disposable = CompositeDisposable()
    /**
     * The pending fallback timer, if any. handleCloseButton disposes it before doing anything
     * else, so at most one timer is live.
     */
    private var handleCloseBtnDisposable: Disposable? = null

    /**
     * A message built locally in the same shape the page sends. With isShow true,
     * handleJSCallbackData routes it to handleCloseButton(true, 3000), which just shows the
     * button.
     */
    private val handleCloseBtnFallbackObservable: Observable<JSONObject> by lazy {
        val obj = JSONObject()
        obj.put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
        obj.put("data", JSONObject().put("isShow", true))
        Observable.just(obj)
    }
    private val jsDelegate: WebViewConfigImpl by lazy {
        CaptchaJsDelegate(this)
    }

    private var webView: TDSWebView? = null
    private var ivClose: ImageView? = null
    private var llErrorView: LinearLayout? = null
    private var tvErrorTips: TextView? = null

    private var captchaScene: String? = null
    private var onCaptchaResultListener: ICaptchaResultListener? = null
    /**
     * True from showLoading in loadCaptcha until ACTION_LOADED, a load error or onDestroy
     * dismisses the toast.
     */
    private var loadingShown = false

    interface ICaptchaResultListener {
        /**
         * @param captcha The result of captcha, success or failure.
         */
        fun onCaptchaResult(captcha: Any)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)
        ivClose = view.findViewById<ImageView>(R.id.iv_close)?.apply {
            setOnClickListener {
                // Cancelling reports a failure carrying CancellationException rather than a
                // success, then closes the dialog.
                onCaptchaResultListener?.onCaptchaResult(Result.failure<String>(CancellationException("User cancel the captcha dialog.")))
                dismissAllowingStateLoss()
            }
        }
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            setOnClickListener {
                // The error view stays visible during the retry and is hidden only when the page
                // later sends ACTION_LOADED.
                TDSToastManager.instance().showLoading(activity)
                loadCaptcha()
            }
        }
        tvErrorTips = view.findViewById<TextView>(R.id.tv_error_tips)?.apply {
            text = Res.getStringValue(activity, "tds_network_error_retry")
        }
        webView?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
            jsDelegate.configure(it, object : JsWebViewClientDelegate() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // The page is blanked and the native error view is shown over it, with the
                    // loading toast cleared.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    TDSToastManager.instance().dismiss()
                    loadingShown = false
                }
            })
        }
        addObserver()
        loadCaptcha()

        // The close button starts hidden. If the page sends no close-button message first, the
        // fallback shows it after 3000 ms.
        handleCloseButton(false, 3000L)
    }

    private fun addObserver() {
        // Results are observed on the main thread because handleJSCallbackData changes views and
        // dismisses the dialog.
        val d = jsDelegate.getJsDataSubject().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleJSCallbackData(it)
            }
        disposable.add(d)
    }

    private fun getCaptchaHost(): String {
        // The captcha host depends on the region type.
        val host = if (XDConfigManager.getInstance().isRegionTypeCN()) {
            "https://login.region-cn.example"
        } else {
            "https://login.region-global.example"
        }
        return HostManager.getReplacedHost(host)
    }

    /**
     * The latest call always wins. For example, if the page sends isShow false with duration 5000,
     * the button is hidden and the fallback shows it 5000 ms later unless another message arrives
     * first. isShow true shows it at once with no timer.
     */
    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        handleCloseBtnDisposable?.dispose()
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()
            handleCloseBtnDisposable = handleCloseBtnFallbackObservable.delay(duration,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    handleJSCallbackData(it)
                }
        }
    }

    private fun handleJSCallbackData(jsonObj: JSONObject?) {
        // A null object is ignored, and names that match no branch fall through the when with no
        // effect.
        jsonObj ?: return
        when (jsonObj.optString("name")) {
            ACTION_LOADED -> {
                TDSToastManager.instance().dismiss()
                loadingShown = false
                llErrorView?.gone()
            }
            ACTION_HANDLE_CLOSE_BTN, CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK -> {
                // Missing isShow defaults to true and missing duration to 3000. A message with no
                // data object is only logged, and the button state stays as it was.
                jsonObj.optJSONObject("data")?.let { dataJson ->
                    handleCloseButton(dataJson.optBoolean("isShow", true), dataJson.optLong("duration", 3000L))
                } ?: XDLogger.e("handle close button parse jsonStr error: data is null.")
            }
            ACTION_CAPTCHA_SUCCESS -> {
                val captcha = jsonObj.optString("data") ?: ""
                // Success carries the page's data string in a Result. The close button and back
                // press report a failure.
                onCaptchaResultListener?.onCaptchaResult(Result.success(captcha))
                // The listener is called before dismissal, and the dialog closes on the first
                // success message.
                dismissAllowingStateLoss()
            }
        }
    }

    private fun loadCaptcha() {
        // The scene is read from arguments on the first load and cached, so retries reuse it. A
        // missing scene is sent as an empty parameter.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        // path() sets the captcha path on the host, and each query parameter is appended in the
        // order written.
        val uri = Uri.parse(getCaptchaHost()).buildUpon().path(URL_PATH)
            .appendQueryParameter("scene", captchaScene ?: "")
            .appendQueryParameter("clientId", XDConfigManager.getInstance().getXDClientId())
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("eventSessionId", LoginLogger.getInstance().getEventSessionId())
            .appendQueryParameter("deviceId", CurrentSessionDataManager.getInstance().getGuestUniqueID())
            .appendQueryParameter("os", "Android")
            .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
            .appendQueryParameter("language", Locale.getDefault().language)
            .appendQueryParameter("sdkLang", Res.getLang())
            .appendQueryParameter("sdkVer", "6.26.1")
            .build()
        TDSToastManager.instance().showLoading(activity)
        loadingShown = true
        val targetUrl = uri.toString()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $targetUrl")
        }
        webView?.loadUrl(targetUrl)
    }

    override fun onDialogBackPressed() {
        // Back press reports the same cancellation failure as the close button before the base
        // class handles it.
        onCaptchaResultListener?.onCaptchaResult(Result.failure<String>(CancellationException("User cancel the captcha dialog.")))
        super.onDialogBackPressed()
    }

    override fun onDestroy() {
        // The toast is dismissed only if this dialog's loading is still showing.
        if (loadingShown) {
            TDSToastManager.instance().dismiss()
            loadingShown = false
        }
        // The WebView is destroyed and its reference dropped so later callbacks see null.
        webView?.destroy()
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }
}
