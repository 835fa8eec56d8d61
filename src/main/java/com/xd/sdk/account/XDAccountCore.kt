/*
 * Implements the account features as one shared instance: login and auto-login, binding
 * third-party accounts, account cancellation, and opening the user center, dashboard and support
 * screens. Entry points such as login and bind first drop rapid repeat clicks, then check the init
 * flag, the region and the stored user before routing the work. Login and bind types handled by
 * the model classes go to LoginModel or BindModel. The rest go through the authorization component
 * or the sign-in presenter, whose results come back here or to LoginModel. Network calls run on
 * the io scheduler and deliver on the main thread. init must run first, since login, bind, user
 * center and dashboard refuse to work until it has.
 */
package com.xd.sdk.account

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.URLUtil

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.sdk.account.entity.SignInToken
import com.xd.sdk.account.impl.AccountSignInPresenterImpl
import com.xd.sdk.account.impl.TDSGlobalAccountComponent
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.account.ui.AccountCancellationDialogFragment
import com.xd.sdk.account.ui.AccountSafeFragment
import com.xd.sdk.account.ui.PhoneSignInWrapperFragment
import com.xd.sdk.account.ui.SignInFragment
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.ThirdPartyTokenManager
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.model.BindModel
import com.xd.sdk.account.v2.model.LoginModel
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.CallbackStub
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.support.ui.XDSupportDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale

/**
 * Holds only the init flag, one status callback and a weak Activity reference; users, config and
 * tokens are read from global stores on every call, so a call always sees the current login state.
 */
class XDAccountCore : IAccountFeatures {

    companion object {

        /**
         * Public code for local refusals made before any request: not initialized, Default or
         * Guest bind, or an unknown login error.
         */
        const val ACCOUNT_COMMON_ERROR_CODE = 9999

        private const val ACCOUNT_COMMON_EMPTY_USER_MESSAGE = "user token is empty"

        /**
         * Created on first use under a lock, so concurrent first calls to getInstance still get
         * the same object.
         */
        private val sInstance: XDAccountCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDAccountCore()
        }

        fun getInstance(): XDAccountCore = sInstance
    }

    /**
     * Set to true only by init and never reset in this class. loginByType, bindByType,
     * openUserCenter and openUserDashboard refuse to run until it is set.
     */
    private var initialized = false

    /**
     * Holds at most one callback; a later registration replaces the earlier one.
     */
    private var mUserStatusCallback: XDGUserStatusChangeCallback? = null

    /**
     * The Activity of the latest call, held weakly so this singleton does not keep it alive. Every
     * use goes through get(), and when the Activity is gone the dialog or toast is skipped.
     */
    internal var mWeakRefActivity: WeakReference<Activity>? = null

    /**
     * Auto-login with the stored user. The steps run in order: the local token check first, then
     * the third-party token check, then a silent third-party refresh, and only then a server round
     * trip. An expired token at either check is reported as 62002, which makes the login model
     * log the user out locally.
     */
    private fun autoLogin(activity: Activity, xdgUser: XDGUser, callback: Callback<XDGUser>?) {
        val accessToken = xdgUser.accessToken
        //Token 失效
        if (accessToken == null || accessToken.isExpired) {
            LoginModel(callback).onLoginFailed(activity, XDGError(62002, "XD_TOKEN_EXPIRED"))
            return
        }
        //先确保 3rd 平台 Token 没过期
        if (-100 != xdgUser.loginType) {
            // A loginType of -100 skips this check and goes straight to the refresh and the server
            // call.
            val loginEntryType = LoginEntriesHelper.getLoginEntryTypeByType(xdgUser.loginType)
            if (!ThirdPartyTokenManager.isTokenActiveWithType(loginEntryType)) {
                LoginModel(callback).onLoginFailed(activity, XDGError(62002, "THIRD_TOKEN_EXPIRED"))
                return
            }
        }
        //静默刷新 3rd 平台 Token
        ThirdPartyTokenManager.updateThirdPlatformToken()
        fetchUserInfo(activity, xdgUser, callback)
    }

    /**
     * Caches the area code list as a JSON string for later reads. It is skipped in CN regions. A
     * failure only logs, so any list cached earlier stays in use.
     */
    private fun fetchAreaCodeInfos() {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        AccountApiManager.getAreaCodeInfos()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<List<AreaCodeInfo>>() {
                override fun onRequestSuccess(data: List<AreaCodeInfo>) {
                    LocalCacheManager.saveAreaCodeInfoListJsonStr(GsonUtils.obj2Json(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.w("fetchAreaCodeInfos failed: ${networkError.message}")
                }
            })
    }

    /**
     * Auto-login's server round trip. The login model finishes it: it saves the user, runs the
     * refund and compliance checks and refreshes the token in the background. 40311, 40312 and
     * 40021/40901/40902 always go to the model's error handling so its dialogs can appear. With a
     * cached user, any other non-401 failure still completes login with the cached data. A 401 is
     * turned into 62002 by the model, so that the local session is cleared.
     */
    internal fun fetchUserInfo(activity: Activity, cacheUser: XDGUser, callback: Callback<XDGUser>?) {
        val model = LoginModel(callback)
        AccountApiManager.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(data: XDGUser) {
                    // The server does not know how this device logged in; the stored user does.
                    data.loginType = cacheUser.loginType
                    data.loginTypeEntryName = cacheUser.loginTypeEntryName
                    model.handleLoginSuccessResult(activity, data)
                }

                override fun onRequestFailure(error: NetworkError) {
                    // For example, bizCode 40311 goes to error handling whatever the HTTP status.
                    // bizCode 0 with httpCode 503 still logs in with the cached user. Any failure
                    // with httpCode 401 goes to error handling.
                    val handledByModel = error.bizCode in listOf(40311, 40312, 40021, 40901, 40902)
                    if (!handledByModel && 401 != error.httpCode) {
                        model.handleLoginSuccessResult(activity, cacheUser)
                    } else {
                        model.handleLoginErrorResult(activity, error)
                    }
                }
            })
    }

    /**
     * Ends every bind flow: it clears the loading shown by requestBindByToken or bindByType, then
     * reports to the callback. A null bean is a failure. The error passed in wins; otherwise 4100
     * when the network is down, else 4098.
     */
    private fun handleBindResult(
        loginType: Int, bindStatusBean: BindStatusBean?, xdgError: XDGError?,
        callback: XDGBindResultCallback?,
    ) {
        LoadingManager.dismissLoading()
        if (null == bindStatusBean) {
            val error = xdgError ?: if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) XDGError(
                4100,
                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
            ) else XDGError(4098, "response is null")
            callback?.onBindResult(false, error)
        } else {
            if (bindStatusBean.isStatus) {
                GlobalUserStore.INSTANCE.currentXDUser?.let { currentUser ->
                    var boundAccounts = currentUser.boundAccounts
                    // An empty list is treated like null, so a user with no bound accounts is
                    // neither updated nor saved here; the callback still reports success.
                    if (boundAccounts.isNullOrEmpty()) {
                        boundAccounts = null
                    }
                    if (boundAccounts != null) {
                        var entryName = ""
                        if (-100 != loginType) {
                            val loginEntryType = LoginEntriesHelper.getLoginEntryTypeByType(loginType)
                            entryName = loginEntryType?.getName() ?: ""
                        }
                        var existedBindType = false
                        // Case-insensitive match, e.g. a stored "taptap" and an entry name
                        // "TapTap" count as already bound, so nothing is added.
                        for (bindType in boundAccounts) {
                            if (entryName.equals(bindType, ignoreCase = true)) {
                                existedBindType = true
                                break
                            }
                        }
                        // New names are stored in lowercase, and the user is saved to the global
                        // store so later reads see the new binding.
                        if (!existedBindType && entryName.isNotEmpty()) {
                            boundAccounts.add(entryName.lowercase(Locale.US))
                            currentUser.boundAccounts = boundAccounts
                            GlobalUserStore.INSTANCE.saveXDUser(currentUser)
                        }
                    }
                }
                callback?.onBindResult(true, null)
            } else {
                var entryName = ""
                if (-100 != loginType) {
                    val loginEntryType = LoginEntriesHelper.getLoginEntryTypeByType(loginType)
                    entryName = loginEntryType?.getName() ?: ""
                } else if (LoginEntryType.PHONE.type == loginType) {
                    entryName = "手机"
                }
                // The entry name fills the localized failure format; it stays empty when loginType
                // is -100 unless the PHONE branch sets it.
                callback?.onBindResult(
                    false,
                    XDGError(
                        4098,
                        Res.getStringValue(LifeUtil.getApp(), "tds_bind_error_reason_format", entryName)
                    )
                )
            }
        }
    }

    /**
     * Sends the token from a third-party sign-in to the server. A null token fails with 4098
     * before any loading is shown. Success and failure both go to handleBindResult, which
     * dismisses the loading.
     */
    private fun requestBindByToken(signInToken: SignInToken?, callback: XDGBindResultCallback?) {
        if (null == signInToken) {
            callback?.onBindResult(
                false, XDGError(4098, "bind error: token is empty")
            )
            return
        }
        LoadingManager.showLoading(mWeakRefActivity?.get())
        TDSGlobalAccountComponent.INSTANCE.bind(signInToken).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(bindStatusBean: BindStatusBean) {
                    handleBindResult(signInToken.loginType, bindStatusBean, null, callback)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    handleBindResult(signInToken.loginType, null, xdgError, callback)
                }
            }))
    }

    /**
     * Removes the sign-in fragment only when the one under SignInFragment.TAG is the phone
     * wrapper; other sign-in fragments are left open.
     */
    private fun tryDismissPhoneSignInFragment(activity: Activity?) {
        val fragmentManager = activity?.fragmentManager
        val signInFragment = if (activity != null && fragmentManager != null) {
            fragmentManager.findFragmentByTag(SignInFragment.TAG)
        } else {
            null
        }
        if (signInFragment is PhoneSignInWrapperFragment) {
            activity?.fragmentManager?.beginTransaction()?.let { transaction ->
                transaction.remove(signInFragment)
                // Allows the commit after the Activity has saved its state, where a plain commit
                // would throw.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Opens the account cancellation web page in a dialog. It needs a stored user and a loaded
     * config; with either missing it returns without a callback.
     */
    override fun accountCancellation(activity: Activity) {
        mWeakRefActivity = WeakReference(activity)
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        val user = GlobalUserStore.INSTANCE.currentXDUser
        if (user == null) {
            XDLogger.w("user is null, please login first!")
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(
                    it, Res.getStringValue(it, "xdg_no_account_detected")
                )
            }
            return
        }
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        if (xdConfig == null) {
            XDLogger.e("xd config is null, error open accountCancellation!")
            return
        }
        var accountCancellationUrl = xdConfig.logoutUrl
        // An empty logoutUrl is treated like null, so both fall back to the regional default
        // below.
        if (accountCancellationUrl.isNullOrEmpty()) {
            accountCancellationUrl = null
        }
        //logoutUrl 为空时使用默认地址
        if (null == accountCancellationUrl) {
            accountCancellationUrl = if (XDConfigManager.getInstance().isRegionTypeCN) {
                "https://logout.account-cn.example"
            } else {
                "https://logout.account-global.example"
            }
        }
        // Only http and https URLs pass; any other scheme, from config or otherwise, stops here
        // with an error log.
        if (!URLUtil.isNetworkUrl(accountCancellationUrl)) {
            XDLogger.e("incorrect logout url，please check")
            return
        }
        val uri = try {
            Uri.parse(accountCancellationUrl)
        } catch (e: Exception) {
            XDLogger.w("parse logout url failed: $e")
            return
        }
        // Outside CN a region not yet looked up opens the page without country_code.
        run {
            val countryCode = if (XDConfigManager.getInstance().isRegionTypeCN) "CN" else LocalCacheManager.getRegionInfoCache()?.countryCode
            val queryParams: MutableMap<String, String> = HashMap()
            // kid and mac_key are added only when the current user has an access token.
            GlobalUserStore.INSTANCE.currentXDUser?.accessToken?.let { accessToken ->
                queryParams["kid"] = accessToken.kid
                queryParams["mac_key"] = accessToken.macKey
            }
            queryParams["source"] = "game"
            // The CN flag is sent as "1" or "0", and the regional country code from the config
            // manager goes in region.
            queryParams["cn"] = if (XDConfigManager.getInstance().isRegionTypeCN) "1" else "0"
            queryParams["sdk_lang"] = Res.INSTANCE.lang
            queryParams["version"] = "7.7.3"
            queryParams["client_id"] = xdConfig.clientId
            queryParams["region"] = XDConfigManager.getInstance().countryOrRegion
            countryCode?.let {
                queryParams["country_code"] = it
            }
            // The params are added to the parsed URL to build the final string the dialog loads.
            val uriStr = HttpUtils.buildUri(uri, queryParams).toString()
            // query carries the user's mac_key, so only the base url is logged
            if (EnvHelper.isLogDebuggable()) XDLogger.d("accountCancellation load web url: $uri")
            // If the Activity has gone since the call began, the dialog is skipped without notice.
            mWeakRefActivity?.get()?.let { activity ->
                activity.fragmentManager?.let {
                    AccountCancellationDialogFragment.newInstance(uriStr)
                        .show(it, "AccountCancellationDialogFragment")
                }
            }
        }
    }

    /**
     * The refusals run in a fixed order: click guard, init, Default type, Guest type, email in CN,
     * network, current user. Each reports through the callback and returns before any UI is shown.
     */
    override fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        mWeakRefActivity = WeakReference(activity)
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            val message = "not initialized"
            callback?.onBindResult(false, XDGError(ACCOUNT_COMMON_ERROR_CODE, message))
            XDLogger.e(message)
            return
        }

        if (LoginEntryType.DEFAULT == loginEntryType) {
            val message = "can't bind Default type."
            callback?.onBindResult(false, XDGError(ACCOUNT_COMMON_ERROR_CODE, message))
            XDLogger.e(message)
            return
        }
        if (LoginEntryType.GUEST == loginEntryType) {
            val message = "Guest is not supported to bind."
            callback?.onBindResult(false, XDGError(ACCOUNT_COMMON_ERROR_CODE, message))
            XDLogger.e(message)
            return
        }

        // Unlike the other refusals, this one also sends a login-failed analytics event.
        if (LoginEntryType.EMAIL == loginEntryType && XDConfigManager.getInstance().isRegionTypeCN) {
            callback?.onBindResult(
                false,
                XDGError(
                    62001, "Email is not supported to bind in CN regions"
                )
            )
            LoginLogger.getInstance()
                .loginFailed("Email is not supported to bind in CN regions") //不支持绑定时，发送登录失败事件
            return
        }

        if (!NetworkUtils.isNetworkAvailable(mWeakRefActivity?.get())) {
            val message = Res.getStringValue(
                mWeakRefActivity?.get(), "tds_network_error_safe_retry"
            )
            callback?.onBindResult(false, XDGError(4100, message))
            XDLogger.e(message)
            return
        }

        val currentUser = GlobalUserStore.INSTANCE.currentXDUser
        if (currentUser == null) {
            val message = "Please Login First."
            callback?.onBindResult(false, XDGError(4098, message))
            XDLogger.e(message)
            return
        }
        // These types, and phone outside CN, are bound by BindModel, which reports to the same
        // callback. Every other type signs in through the authorization component and binds the
        // returned token here.
        if (loginEntryType == LoginEntryType.TAP_TAP || loginEntryType == LoginEntryType.APPLE || loginEntryType == LoginEntryType.STEAM || loginEntryType == LoginEntryType.EMAIL || (loginEntryType == LoginEntryType.PHONE && !XDConfigManager.getInstance().isRegionTypeCN)) {
            val model = BindModel(callback)
            model.bindByType(mWeakRefActivity?.get(), loginEntryType)
            return
        }
        LoadingManager.showLoading(mWeakRefActivity?.get())
        TDSXDGAuthorizationComponent.INSTANCE.with(mWeakRefActivity?.get())
            .signIn(loginEntryType, object : AuthorizationSaveThirdTokenStub(true) {
                override fun signInStart() {

                }

                // Loading is dismissed here, and requestBindByToken shows its own while the bind
                // request runs.
                override fun signInSuccess(type: LoginEntryType, token: SignInToken?) {
                    LoadingManager.dismissLoading()
                    requestBindByToken(token, callback)
                    tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                }

                // A sign-in failure reports 4098 with the provider's message, which may be null.
                override fun signInFailed(type: LoginEntryType, error: String?) {
                    LoadingManager.dismissLoading()
                    callback?.onBindResult(false, XDGError(4098, error))
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.e("bindByType failed: $error")
                    }
                }

                // Cancel reports 4099 with a localized message and also removes a phone sign-in
                // fragment left open.
                override fun signInCancel(type: LoginEntryType) {
                    LoadingManager.dismissLoading()
                    callback?.onBindResult(
                        false, XDGError(
                            4099, Res.getStringValue(
                                mWeakRefActivity?.get(), "tds_cancel_bind"
                            )
                        )
                    )
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.i("bindByType cancel by user")
                    }
                    tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                }

                override fun onPhoneBindStatusResult(
                    bindStatusBean: BindStatusBean?, xdgError: XDGError?
                ) {
                    // The superclass handling runs first; the phone result then goes through the
                    // same bind handling, reported as the PHONE type.
                    super.onPhoneBindStatusResult(bindStatusBean, xdgError)
                    //手机绑定
                    handleBindResult(LoginEntryType.PHONE.type, bindStatusBean, xdgError, callback)
                    tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                }
            })
    }

    /**
     * Opens the support module's screen: param names the page, the role and the game's own values
     * go with it as its parameters.
     */
    override fun openCustomerService(activity: Activity, roleInfo: RoleInfo, param: String?, customerInfo: Map<String, Any>?) {
        val params = HashMap<String, Any>()
        roleInfo.roleId?.let { params["roleId"] = it }
        roleInfo.roleName?.let { params["roleName"] = it }
        roleInfo.serverId?.let { params["serverId"] = it }
        roleInfo.extra?.let { params["extra"] = it }
        customerInfo?.let { params.putAll(it) }
        XDSupportDialogFragment.newInstance(getCurrentUser() != null, param, GsonUtils.obj2Json(params))
            .show(activity.fragmentManager, XDSupportDialogFragment.TAG)
    }

    override fun getCurrentUser(): XDGUser? = GlobalUserStore.INSTANCE.currentXDUser

    /**
     * Null until a game registers a callback.
     */
    fun getUserStatusCallback(): XDGUserStatusChangeCallback? = mUserStatusCallback

    /**
     * Replaces any earlier callback.
     */
    override fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback) {
        mUserStatusCallback = callback
    }

    /**
     * Called once by the module loader. Registers the compliance callback and fetches the area
     * codes the OTP dialog offers.
     */
    fun init() {
        // The flag is set before the other steps, so a failure in them does not leave the module
        // uninitialized.
        initialized = true
        TapComplianceHelper.registerCallback()
        fetchAreaCodeInfos()
    }

    /**
     * Every path ends in loginCallback, either directly or through LoginModel, except when the
     * click guard drops the call.
     */
    override fun loginByType(activity: Activity, loginEntryType: LoginEntryType, loginCallback: Callback<XDGUser>?) {
        mWeakRefActivity = WeakReference(activity)
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // 提前记录登录方式
        CloudLogHelper.tempLoginType = loginEntryType.getName()
        LoginLogger.getInstance().loginStart() //上报登录开始埋点
        if (!initialized) {
            loginCallback?.onCallback(null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            val loginFailedMsg = "not initialized"
            LoginLogger.getInstance().loginFailed(loginFailedMsg) //上报未初始化失败埋点
            return
        }
        // Default means auto-login with the stored user. With no stored user it fails with 9999
        // and "user token is empty", and sends no failed event.
        if (LoginEntryType.DEFAULT == loginEntryType) {
            GlobalUserStore.INSTANCE.currentXDUser?.let {
                autoLogin(activity, it, loginCallback)
            } ?: let {
                loginCallback?.onCallback(
                    null, XDGError(ACCOUNT_COMMON_ERROR_CODE, ACCOUNT_COMMON_EMPTY_USER_MESSAGE)
                )
            }
            return
        }
        if (LoginEntryType.EMAIL == loginEntryType && XDConfigManager.getInstance().isRegionTypeCN) {
            loginCallback?.onCallback(
                null,
                XDGError(
                    62001, "Email auth is not support in CN region"
                )
            )
            LoginLogger.getInstance()
                .loginFailed("Email auth is not support in CN region")  //CN 区不支持 Email 认证
            return
        }
        // The same set of types as in bindByType goes to LoginModel, which runs the whole login
        // itself.
        if (loginEntryType == LoginEntryType.TAP_TAP || loginEntryType == LoginEntryType.APPLE || loginEntryType == LoginEntryType.STEAM || loginEntryType == LoginEntryType.EMAIL || (loginEntryType == LoginEntryType.PHONE && !XDConfigManager.getInstance().isRegionTypeCN)) {
            val model = LoginModel(loginCallback)
            model.loginByType(activity, loginEntryType)
            return
        }
        // A new presenter is made for each call. Its state is reset before use and it is detached
        // once the result is delivered. The presenter has saved the user and run the refund check;
        // the login model finishes the login.
        val presenter = AccountSignInPresenterImpl(activity)
        presenter.resetLoginStatus()
        presenter.setLoginCallback(object : CallbackStub<XDGUser>() {
            override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                if (xdgUser != null) {
                    LoginModel(loginCallback).onLoginSuccess(activity, xdgUser)
                } else {
                    LoginModel(loginCallback).onLoginFailed(
                        activity,
                        xdgError ?: XDGError(
                            ACCOUNT_COMMON_ERROR_CODE, "unknown error"
                        )
                    )
                }
                // The presenter is detached after either result, so it drops its Activity once the
                // login is done.
                presenter.unAttachView()
            }
        })
        presenter.login(loginEntryType)
    }

    /**
     * Needs neither init nor a stored user; UserManager carries out the logout with the given
     * reason.
     */
    override fun logout(activity: Activity) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        UserManager.logout(activity, "LOGOUT_API", true)
    }

    /**
     * Reports nothing to the game: a failed check only logs or shows a toast, and the screen opens
     * only while the Activity is alive.
     */
    override fun openUserCenter(activity: Activity) {
        mWeakRefActivity = WeakReference(activity)
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        if (GlobalUserStore.INSTANCE.currentXDUser == null) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(
                    it, Res.getStringValue(it, "xdg_no_account_detected")
                )
            }
            return
        }
        mWeakRefActivity?.get()?.let {
            val fragmentManager = it.fragmentManager
            if (fragmentManager != null) {
                AccountSafeFragment.newInstance()
                    .show(fragmentManager, AccountSafeFragment.TAG)
            }
        }
    }

    /**
     * Uses the context it is given rather than the weak Activity reference, and the dashboard is
     * offered only in CN regions; elsewhere a fixed English toast is shown.
     */
    override fun openUserDashboard(context: Context, roleInfo: RoleInfo) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            ToastUtils.showShort(context, "Service not available in current region.")
            return
        }
        if (GlobalUserStore.INSTANCE.currentXDUser == null) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            ToastUtils.showShort(context, Res.getStringValue(context, "xdg_no_account_detected"))
            return
        }
        UserDashboardActivity.launchActivity(context, roleInfo)
    }
}
