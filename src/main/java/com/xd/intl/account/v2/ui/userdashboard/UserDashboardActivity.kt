/*
 * Shows an account page in a web view once the view model has obtained an auth code. initView sets
 * up the page callbacks, subscribes to view states and sends LoadData. A LoadTokenSessionWeb state
 * stores a script in authCodeJs and then loads the page URL. The page callbacks read that shared
 * field and inject the script when a page starts and again when it finishes. A failed request or
 * page load shows the error view, and errorReload hides it and asks for a new code.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView

import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.common.R_2
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONObject

class UserDashboardActivity : XDWebViewActivity() {

    companion object {
        const val TAG = "UserDashboardActivity"

        private const val EXTRA_ROLE_INFO = "extra_role_info"

        private const val URL_PATH = "personal-info"

        /**
         * The role info is optional; without it the page URL carries only its path and no query
         * parameters.
         */
        fun launchActivity(context: Context, roleInfo: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            roleInfo?.let { intent.putExtra(EXTRA_ROLE_INFO, it) }
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use in initView, where it is configured before addViewStateObserver
     * subscribes to its jsDataSubject.
     */
    private val jsDelegate: WebViewConfigImpl by lazy { object : WebViewConfigImpl(this@UserDashboardActivity) {} }

    /**
     * Creating the view model also starts its throttled action subscription, so it is ready before
     * initView sends LoadData.
     */
    private val mViewModel: UserDashboardViewModel by lazy { UserDashboardViewModel() }

    /**
     * Holds both subscriptions made in addViewStateObserver; onDestroy clears it.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Stays null until the first LoadTokenSessionWeb state; while it is null, the page callbacks
     * inject nothing.
     */
    private var authCodeJs: String? = null

    /**
     * Because the view model's subject is a behavior subject, subscribing hands over the most
     * recent state at once; any earlier states are not delivered.
     */
    private fun addViewStateObserver() {
        disposable.add(mViewModel.viewStateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is UserDashboardViewState.LoadTokenSessionWeb -> {
                        // A null code becomes an empty string, so the script still runs with
                        // authCode set to ''.
                        authCodeJs = generateAuthCodeJs(it.authCode ?: "")
                        // The script is assigned before the load starts, so onPageStarted for this
                        // load can already inject it.
                        loadTokenSessionWeb()
                    }

                    is UserDashboardViewState.Loading -> {
                        if (it.isLoading) {
                            TDSToastManager.instance().showLoading(this)
                        } else {
                            TDSToastManager.instance().dismiss()
                        }
                    }

                    is UserDashboardViewState.Error -> {
                        // Falls back to the localized retry message when the failure carries no
                        // message.
                        val errorMsg = it.errorMsg ?: getString(R_2.string.tds_network_error_retry)
                        ToastUtils.showShort(this, errorMsg)
                        llErrorView?.visible()
                    }
                }
            })
        disposable.add(
            jsDelegate.jsDataSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { jsonObj ->
                    handleJsCallbackData(jsonObj)
                })
    }

    /**
     * Returns a javascript: URL whose self-invoking function writes client, device, language and
     * SDK values into window._xd_jsbridge.env. The page must already define
     * window._xd_jsbridge.env, or the first assignment throws in JavaScript and the remaining
     * values are not set.
     */
    private fun generateAuthCodeJs(authCode: String): String {
        return "javascript:;(function (window) {\n" +
                "  window._xd_jsbridge.env.clientId = '" + XDConfigManager.getInstance().xdClientId + "';\n" +
                "  window._xd_jsbridge.env.authCode = '" + authCode + "';\n" +
                "  window._xd_jsbridge.env.platform = 'Android';\n" +
                "  window._xd_jsbridge.env.deviceId = '" + CurrentSessionDataManager.getInstance().guestUniqueID + "';\n" +
                "  window._xd_jsbridge.env.os = 'Android';\n" +
                "  window._xd_jsbridge.env.appVersion = '" + DeviceUtils.getPackageVersion(this) + "';\n" +
                "  window._xd_jsbridge.env.language = '" + Locale.getDefault().language + "';\n" +
                "  window._xd_jsbridge.env.sdkLang = '" + Res.lang + "';\n" +
                "  window._xd_jsbridge.env.sdkVer = '6.26.1';\n" +
                "})(window);"
    }

    private fun handleJsCallbackData(jsonObj: JSONObject) {
    }

    /**
     * Replaces any path on the host-managed base URL with personal-info. Each entry from
     * toQueryParameterMap is appended as an encoded query parameter, so an entry k to v yields
     * personal-info?k=v.
     */
    private fun loadTokenSessionWeb() {
        val builder = Uri.parse(HostManager.getReplacedHost("https://accounts.example"))
            .buildUpon().path(URL_PATH)
        intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)?.let { roleInfo ->
            toQueryParameterMap(roleInfo)?.forEach { entry ->
                builder.appendQueryParameter(entry.key, entry.value)
            }
        }
        val targetUrl = builder.build().toString()
        // The full URL, including the role parameters, is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }
        webView?.loadUrl(targetUrl)
    }

    /**
     * Retries through the view model's throttled path, so a retry within one second of the
     * previous action is dropped.
     */
    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    override fun initView() {
        super.initView()

        // When webView is null, no callbacks are registered, and loadTokenSessionWeb later loads
        // nothing.
        webView?.let {
            jsDelegate.configure(it, object : JsWebViewClientDelegate() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.gone()
                    // Runs the script again as a javascript: URL after the page has finished
                    // loading, in addition to the injection made at page start.
                    authCodeJs?.let { view?.loadUrl(it) }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    TDSToastManager.instance().showLoading(this@UserDashboardActivity)
                    // Runs the script as early as the page start and logs the value the evaluation
                    // returns.
                    authCodeJs?.let {
                        view?.evaluateJavascript(it) { value ->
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
                    // Closes the loading indicator that onPageStarted opened and shows the error
                    // view.
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.visible()
                }
            })
        }

        // The observer is attached before LoadData is sent, so the Loading state from this first
        // request reaches the screen.
        addViewStateObserver()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Clearing the view model ends its action subscription, so later onAction calls do nothing;
     * clearing the activity's composite stops the view-state and script-data handlers.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }
}
