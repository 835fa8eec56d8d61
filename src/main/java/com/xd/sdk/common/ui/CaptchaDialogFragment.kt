/*
 * Shows a captcha web page in a dialog and reports the outcome to a listener as a Result holding
 * the ticket string or a CancellationException. initView wires the views. It subscribes to
 * messages the page posts through jsDelegate, loads the page URL and starts a timer that keeps the
 * close icon hidden for a while. Page messages and the timer's fallback message both go through
 * handleJSCallbackData on the main thread. That method dismisses loading, toggles the close icon
 * or delivers the ticket. loadingShown tracks whether the loading indicator started by loadCaptcha
 * is still up, so onDestroy dismisses only that one.
 */
package com.xd.sdk.common.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.sdk.common.R
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WebViewConfigImpl
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSWebView
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.ui.BaseDialogFragment
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * 风控弹窗
 */
class CaptchaDialogFragment : BaseDialogFragment() {

    /**
     * Gets success with the page's ticket, or failure with CancellationException when the user
     * closes the dialog, presses back or the page sends its unified close action.
     */
    interface ICaptchaResultListener {
        fun onCaptchaResult(result: Result<String>)
    }

    companion object {
        const val TAG = "CaptchaDialogFragment"

        private const val URL_PATH = "captcha"

        /**
         * These action names are compared with the "name" field of each message handled by
         * handleJSCallbackData.
         */
        private const val ACTION_HANDLE_CLOSE_BTN = "action_handleCloseButton"
        private const val ACTION_CAPTCHA_SUCCESS = "action_captchaSuccess"
        private const val ACTION_LOADED = "action_loaded"

        /**
         * Used by the local fallback message and handled exactly like ACTION_HANDLE_CLOSE_BTN.
         */
        private const val CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK = "action_handleCloseButtonFallback"

        /**
         * The scene goes into the arguments bundle and is read back by loadCaptcha; the listener
         * is kept only as a field.
         */
        fun newInstance(
            captchaScene: String,
            onCaptchaResultListener: ICaptchaResultListener
        ): CaptchaDialogFragment {
            return CaptchaDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("captchaScene", captchaScene)
                }
                this.onCaptchaResultListener = onCaptchaResultListener
            }
        }
    }

    /**
     * Shaped like a page close-button message with isShow true and no duration, so once delivered
     * it makes the close icon appear.
     */
    private val handleCloseBtnFallbackObservable by lazy {
        Observable.just(JSONObject().apply {
            put("name", CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK)
            put("data", JSONObject().apply {
                put("isShow", true)
            })
        })
    }

    /**
     * Routes the page's unified close action into onDialogBackPressed, so the listener gets a
     * cancellation just as with the back key.
     */
    private val jsDelegate by lazy {
        object : WebViewConfigImpl() {
            override fun handleUnifiedCloseAction() {
                onDialogBackPressed()
            }
        }
    }

    private var webView: TDSWebView? = null
    private var ivClose: ImageView? = null
    private var llErrorView: LinearLayout? = null
    private var tvErrorTips: TextView? = null

    private var captchaScene: String? = null

    private var onCaptchaResultListener: ICaptchaResultListener? = null

    /**
     * Holds the page-message subscription; cleared in onDestroy.
     */
    private val disposable = CompositeDisposable()

    /**
     * Pending fallback timer; at most one is kept, since each handleCloseButton call disposes the
     * previous one.
     */
    private var handleCloseBtnDisposable: Disposable? = null

    // Set while the loading shown by loadCaptcha is up, so onDestroy closes only its own.
    private var loadingShown = false

    /**
     * observeOn delivers each page message on the main thread, since handleJSCallbackData changes
     * views.
     */
    private fun addObserver() {
        jsDelegate.jsDataSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .also {
                val disposable = it.subscribe {
                    handleJSCallbackData(it)
                }
                this.disposable.add(disposable)
            }
    }

    /**
     * Base URL for the captcha page: the login endpoint for the current region, after
     * HostManager's host replacement.
     */
    private fun getCaptchaHost() = HostManager.getReplacedHost(ApiEndpoint.LOGIN.getByRegionType())

    override fun getLayoutResId(): Int {
        return R.layout.dialog_captcha
    }

    override fun initView(view: View) {
        webView = view.findViewById(R.id.web_container)
        ivClose = view.findViewById<ImageView>(R.id.iv_close)?.apply {
            setOnClickListener {
                // Closing reports a cancellation before dismissing, the same as back.
                onCaptchaResultListener?.onCaptchaResult(Result.failure(CancellationException("User cancel the captcha dialog.")))
                dismissAllowingStateLoss()
            }
        }
        llErrorView = view.findViewById<LinearLayout>(R.id.ll_error_view)?.apply {
            // Tapping the error view retries by showing loading and reloading; the error view
            // stays visible until the page reports ACTION_LOADED.
            setOnClickListener {
                activity.showLoading()
                loadCaptcha()
            }
        }
        tvErrorTips = view.findViewById<TextView>(R.id.tv_error_tips)?.apply {
            Res.getStringValue(activity, "tds_network_error_retry").let {
                text = it
            }
        }
        webView?.apply {
            setBackgroundColor(0)
            jsDelegate.configure(this, object : JsWebViewClientDelegate() {

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Replaces the failed page with a blank one and shows the retry view. It drops
                    // the loading indicator and clears loadingShown so onDestroy does not dismiss
                    // it again.
                    view?.loadUrl("about:blank")
                    llErrorView?.visible()
                    LoadingManager.dismissLoading()
                    loadingShown = false
                }

            })
        }
        addObserver()
        loadCaptcha()
        // Hides the close icon. Unless a close-button message arrives first, the fallback message
        // shows it after 3000 ms.
        handleCloseButton(false, 3000L)
    }

    /**
     * isShow true shows the icon at once. False hides it and schedules the fallback message after
     * duration ms, which re-enters here with isShow true. A page message with isShow false and
     * duration 5000 arriving at 2 s replaces the first 3000 ms timer, so the icon appears at about
     * 7 s.
     */
    private fun handleCloseButton(isShow: Boolean, duration: Long) {
        handleCloseBtnDisposable?.dispose()
        if (isShow) {
            ivClose?.visible()
        } else {
            ivClose?.gone()
            handleCloseBtnFallbackObservable.delay(duration, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .also {
                    handleCloseBtnDisposable = it.subscribe {
                        handleJSCallbackData(it)
                    }
                }
        }
    }

    private fun handleJSCallbackData(jsonObj: JSONObject?) {
        // A null message or a missing name gives an empty string, which falls to the else branch.
        val action = jsonObj?.optString("name") ?: ""
        when (action) {
            ACTION_LOADED -> {
                LoadingManager.dismissLoading()
                loadingShown = false
                llErrorView?.gone()
            }
            CUSTOMER_ACTION_HANDLE_CLOSE_BTN_FALLBACK, ACTION_HANDLE_CLOSE_BTN -> {
                // isShow defaults to true and duration to 3000 ms when absent.
                val data = jsonObj?.optJSONObject("data")
                data?.let { json ->
                    handleCloseButton(json.optBoolean("isShow", true), json.optLong("duration", 3000L))
                } ?: run {
                    XDLogger.e("handle close button parse jsonStr error: data is null.")
                }
            }
            ACTION_CAPTCHA_SUCCESS -> {
                // A missing data field gives an empty ticket, which is still reported as success.
                val ticket = jsonObj?.optString("data") ?: ""
                onCaptchaResultListener?.onCaptchaResult(Result.success(ticket))
                dismissAllowingStateLoss()
            }
            else -> {
                // do nothing.
            }
        }
    }

    private fun loadCaptcha() {
        // The scene is read from arguments once and reused on retries.
        if (captchaScene == null) {
            captchaScene = arguments?.getString("captchaScene")
        }
        // Gets the session id from the XDAccount service by method name; if the lookup or call
        // throws, an empty string is used.
        val result = runCatching {
            IscServiceManager.getService("XDAccount").getMethod("getLoginLoggerEventSessionId").call() as String?
        }
        val eventSessionId = result.getOrDefault("")
        // Sets the path to captcha and appends the query parameters in this order; Uri.Builder
        // encodes each value.
        val targetUrl = Uri.parse(getCaptchaHost()).run {
            buildUpon().path(URL_PATH)
                .appendQueryParameter("scene", captchaScene.orEmpty())
                .appendQueryParameter("clientId", XDConfigManager.getInstance().getXDClientId())
                .appendQueryParameter("platform", "Android")
                .appendQueryParameter("eventSessionId", eventSessionId)
                .appendQueryParameter("deviceId", CurrentSessionDataManager.getInstance().getGuestUniqueID())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("appVersion", DeviceUtils.getPackageVersion(activity))
                .appendQueryParameter("language", Locale.getDefault().language)
                .appendQueryParameter("sdkLang", Res.INSTANCE.lang)
                .appendQueryParameter("sdkVer", "7.7.3")
                .build()
        }
        activity.showLoading()
        // Cleared again by ACTION_LOADED or a load error.
        loadingShown = true
        val url = targetUrl.toString()
        // The full URL, including device and session ids, is logged only when logging is
        // debuggable.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadCaptchaView: targetUrl: $url")
        }
        webView?.loadUrl(url)
    }

    /**
     * Dismisses loading only if this dialog's load is still pending and destroys the WebView. It
     * then disposes the timer and page subscription so no queued message touches the released
     * views.
     */
    override fun onDestroy() {
        if (loadingShown) {
            LoadingManager.dismissLoading()
        }
        webView?.destroy()
        webView = null
        super.onDestroy()
        handleCloseBtnDisposable?.dispose()
        disposable.clear()
    }

    /**
     * Reports cancellation before the base class handles back; also reached from the page's
     * unified close action through jsDelegate.
     */
    override fun onDialogBackPressed() {
        onCaptchaResultListener?.onCaptchaResult(Result.failure(CancellationException("User cancel the captcha dialog.")))
        super.onDialogBackPressed()
    }
}
