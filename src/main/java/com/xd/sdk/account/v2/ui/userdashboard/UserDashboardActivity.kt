/*
 * Shows the user dashboard web page in a web view once the view model has fetched an auth code for
 * it. initView installs the page callbacks, subscribes to view states and JS data, and then sends
 * LoadData. A LoadTokenSessionWeb state builds a script that carries the code and session details,
 * then loads the dashboard URL with the launch intent's role info as query parameters. The page
 * callbacks run that script when each page starts and again when it finishes. An Error state shows
 * a toast and the error view, whose reload sends LoadData again, and onDestroy releases the view
 * model and both subscriptions.
 */
package com.xd.sdk.account.v2.ui.userdashboard

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.toQueryParameterMap
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.ui.XDWebViewActivity
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.JsWebViewClientDelegate
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WebViewConfigImpl
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.DeviceUtils
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import java.util.Locale
import org.json.JSONObject

class UserDashboardActivity : XDWebViewActivity() {

    /**
     * Created on first use in initView; this activity owns it and calls clear() on it in
     * onDestroy.
     */
    private val mViewModel: UserDashboardViewModel by lazy { UserDashboardViewModel() }

    /**
     * Holds the view-state and JS-data subscriptions so onDestroy can drop both at once.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Stays null until the first LoadTokenSessionWeb state; while it is null, the page callbacks
     * inject nothing.
     */
    private var authCodeJs: String? = null

    /**
     * A close request from the page ends the activity; its jsDataSubject feeds
     * handleJsCallbackData.
     */
    private val jsDelegate: WebViewConfigImpl by lazy {
        object : WebViewConfigImpl() {
            override fun handleUnifiedCloseAction() {
                finish()
            }
        }
    }

    override fun initView() {
        super.initView()
        // With no web view, no page callbacks are installed, but the observers are still added and
        // LoadData is still sent.
        webView?.let { webView ->
            jsDelegate.configure(
                webView,
                object : JsWebViewClientDelegate() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        LoadingManager.dismissLoading()
                        llErrorView?.gone()
                        // Runs the same script once more after the page has loaded, this time
                        // through loadUrl using its javascript: prefix.
                        authCodeJs?.let { js -> view?.loadUrl(js) }
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        // The loading indicator shown here is dismissed by onPageFinished or
                        // onReceivedError.
                        showLoading()
                        // Injects early, as the page starts; the evaluation result is only logged.
                        authCodeJs?.let { js ->
                            view?.evaluateJavascript(js) { value ->
                                XDLogger.i("evaluate value: $value")
                            }
                        }
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        errorCode: Int,
                        description: String?,
                        failingUrl: String?
                    ) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        LoadingManager.dismissLoading()
                        // The error view's reload goes through errorReload.
                        llErrorView?.visible()
                    }
                }
            )
        }
        addViewStateObserver()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    private fun addViewStateObserver() {
        // observeOn keeps every view change on the main thread, whichever thread the state is
        // emitted on.
        val viewState = mViewModel.viewStateSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val viewStateDisposable = viewState.subscribe { state ->
            when (state) {
                is UserDashboardViewState.Loading -> {
                    if (state.isLoading) {
                        showLoading()
                    } else {
                        LoadingManager.dismissLoading()
                    }
                }

                is UserDashboardViewState.LoadTokenSessionWeb -> {
                    // A null code becomes an empty string, so the page still loads, with an empty
                    // authCode value in the script.
                    authCodeJs = generateAuthCodeJs(state.authCode ?: "")
                    loadTokenSessionWeb()
                }

                is UserDashboardViewState.Error -> {
                    // Falls back to the generic retry text when the request failure carried no
                    // message.
                    val errorMsg = state.errorMsg
                        ?: getString(com.xd.sdk.common.R.string.tds_network_error_retry)
                    ToastUtils.showShort(this, errorMsg)
                    llErrorView?.visible()
                }
            }
        }
        disposable.add(viewStateDisposable)

        val jsDataDisposable =
            jsDelegate.jsDataSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { jsonObj ->
                    handleJsCallbackData(jsonObj)
                }
        disposable.add(jsDataDisposable)
    }

    private fun handleJsCallbackData(jsonObj: JSONObject) {

    }

    /**
     * Builds the script that passes the session environment to the page's JS bridge.
     */
    private fun generateAuthCodeJs(authCode: String): String {
        // Each value is read when the script is built and placed between single quotes inside it;
        // the same string is reused for every page start and finish until a new code arrives.
        return "javascript:;(function (window) {\n" +
                "  window._xd_jsbridge.env.clientId = '${XDConfigManager.getInstance().getXDClientId()}';\n" +
                "  window._xd_jsbridge.env.authCode = '$authCode';\n" +
                "  window._xd_jsbridge.env.platform = 'Android';\n" +
                "  window._xd_jsbridge.env.deviceId = '${CurrentSessionDataManager.getInstance().getGuestUniqueID()}';\n" +
                "  window._xd_jsbridge.env.os = 'Android';\n" +
                "  window._xd_jsbridge.env.appVersion = '${DeviceUtils.getPackageVersion(this)}';\n" +
                "  window._xd_jsbridge.env.language = '${Locale.getDefault().language}';\n" +
                "  window._xd_jsbridge.env.sdkLang = '${Res.INSTANCE.getLang()}';\n" +
                "  window._xd_jsbridge.env.sdkVer = '7.7.3';\n" +
                "})(window);"
    }

    private fun loadTokenSessionWeb() {
        // The base URL is the region-specific dashboard endpoint after HostManager's host
        // replacement.
        val target = HostManager.getReplacedHost(
            ApiEndpoint.USER_DASHBOARD.getByRegionType()
        )
        val uri = Uri.parse(target)
        // path() replaces whatever path the endpoint had with personal-info and keeps its scheme,
        // host and any existing query.
        val builder = uri.buildUpon().path(URL_PATH)
        // Role info is optional; without it, or with a null parameter map, the URL gets no extra
        // query parameters.
        val roleInfo = intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)
        if (roleInfo != null) {
            roleInfo.toQueryParameterMap()?.forEach { (key, value) ->
                builder.appendQueryParameter(key, value)
            }
        }
        val targetUrl = builder.build().toString()
        // The full URL, including the role parameters, is logged only when EnvHelper reports
        // debuggable logging.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }
        webView?.loadUrl(targetUrl)
    }

    /**
     * Hides the error view and repeats LoadData; the view model drops a repeat that comes within a
     * second of the last one it handled.
     */
    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Releases the view model's action subscription and this activity's two subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }

    companion object {
        const val TAG = "UserDashboardActivity"
        private const val EXTRA_ROLE_INFO = "extra_role_info"
        private const val URL_PATH = "personal-info"

        /**
         * Puts the role info on the intent only when it is non-null; loadTokenSessionWeb reads it
         * back under EXTRA_ROLE_INFO.
         */
        fun launchActivity(context: Context, roleInfo: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            if (roleInfo != null) {
                intent.putExtra(EXTRA_ROLE_INFO, roleInfo)
            }
            context.startActivity(intent)
        }
    }
}
