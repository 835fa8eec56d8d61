package com.xd.intl.account

import android.app.Activity
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.webkit.URLUtil

import androidx.core.content.ContextCompat

import com.tapsdk.bootstrap.account.TDSUser
import com.tapsdk.lc.LCException
import com.tapsdk.lc.LCUser
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.CancellationCoolingOffPeriodTips
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.account.impl.TDSGlobalAccountComponent
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.account.ui.AccountCancellationDialogFragment
import com.xd.intl.account.ui.AccountSafeFragment
import com.xd.intl.account.ui.AccountSimpleContentDialog
import com.xd.intl.account.ui.LoginFragment
import com.xd.intl.account.ui.PhoneSignInWrapperFragment
import com.xd.intl.account.ui.SignInFragment
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.XDLoginTokenManager
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.model.BindModel
import com.xd.intl.account.v2.model.LoginModel
import com.xd.intl.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.AbstractAlertDialog
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.payment.IscXDPaymentService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray

class XDAccountCore : AbsAccountLib() {

    companion object {

        const val ACCOUNT_COMMON_ERROR_CODE = 9999

        private const val ACCOUNT_COMMON_EMPTY_USER_MESSAGE = "user token is empty"

        /**
         * Lazy SYNCHRONIZED initialisation, so concurrent first accesses from different threads
         * still create exactly one instance.
         */
        val instance: XDAccountCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDAccountCore()
        }
    }

    /**
     * Set to true only by init and never reset in this class. login, loginByType, bindByType,
     * openUserCenter and openUserDashboard refuse to run until it is set.
     */
    private var initialized = false

    private var mUserStatusCallback: XDGUserStatusChangeCallback? = null

    /**
     * Held weakly so this singleton does not keep an Activity alive. Every use goes through get(),
     * and when the Activity is gone the dialog or toast is skipped.
     */
    internal var mWeakRefActivity: WeakReference<Activity>? = null

    /**
     * Auto-login with the stored user. The steps run in order: the local token check first, then
     * the third-party token check, then a silent third-party refresh, and only then a server round
     * trip. An expired token at either check is reported as 4101, which makes onLoginFailed log
     * the user out locally.
     */
    private fun autoLogin(xdgUser: XDGUser, callback: Callback<XDGUser>?) {
        val accessToken = xdgUser.accessToken
        //Token 失效
        if (accessToken == null || accessToken.isExpired) {
            onLoginFailed(
                null, XDGError(4101, "XD_TOKEN_EXPIRED"), callback
            )
            return
        }
        //先确保 3rd 平台 Token 没过期
        if (-100 != xdgUser.loginType) {
            val loginEntryType = LoginEntriesHelper.getLoginEntryTypeByType(xdgUser.loginType)
            if (!isTokenActiveWithType(loginEntryType)) {
                onLoginFailed(
                    null,
                    XDGError(4101, "THIRD_TOKEN_EXPIRED"),
                    callback
                )
                return
            }
        }
        //静默刷新 3rd 平台 Token
        XDLoginTokenManager.updateThirdPlatformToken()
        fetchUserInfo(xdgUser, callback)
    }

    /**
     * Runs only outside the CN region. Registration must come before service("XDPayment") can
     * resolve. Both failure types are only logged, so a failed check never blocks login success.
     */
    private fun checkIncompleteTransaction4Upload() {
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            try {
                IscServiceManager.register(IscXDPaymentService::class.java)
                IscServiceManager.service("XDPayment").method("checkIncompleteTransaction4Upload")
                    .call()
                XDLogger.i("checkIncompleteTransaction4Upload call success")
            } catch (e: ClassNotFoundException) {
                XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
            } catch (e: IscException) {
                XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
            }
        }
    }

    /**
     * Login success is always reached. The service callback ignores its result and error, and a
     * failed call goes straight to onLoginSuccess.
     */
    internal fun checkRefundStatusBeforeLoginSuccess(resultUser: XDGUser, loginCallback: Callback<XDGUser>?) {
        try {
            IscServiceManager.service("XDPayment").method("checkRefundStatusWithUI")
                .call(object : Callback<Boolean> {
                    override fun onCallback(t: Boolean?, xdgError: XDGError?) {
                        onLoginSuccess(resultUser, loginCallback)
                    }
                })
            XDLogger.i("checkRefundStatusBeforeLoginSuccess call success")
        } catch (e: IscException) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess call failed: $e")
            onLoginSuccess(resultUser, loginCallback)
        }
    }

    /**
     * The returned Observable never errors and always emits the given xdgUser. Connect or session
     * failures are only logged, so LeanCloud state cannot block login. No request is made when the
     * TDSUser class is absent or when the current TDSUser already has the same id.
     */
    internal fun checkTDSUserAuthenticateStatus(xdgUser: XDGUser): Observable<XDGUser> {
        if (!TapSDKHelper.hasTDSUserClz()) {
            return Observable.just(xdgUser)
        }
        val loginTDSUser = TDSUser.getCurrentUser()               //查看 LeanCloud 账号是否已经登录
        //已登录 && UserID 一致
        if (loginTDSUser != null && TextUtils.equals(loginTDSUser.objectId, xdgUser.id)) {
            return Observable.just(xdgUser)
        }
        return TDSGlobalAccountComponent.connectTDSServer().flatMap {
            if (!it.sessionToken.isNullOrEmpty()) {
                try {
                    val lcUser = LCUser.createWithSessionToken(
                        TDSUser::class.java, xdgUser.id, it.sessionToken
                    )
                    XDLogger.i("checkTDSUserAuthenticateStatus createWithSessionToken success: $lcUser")
                } catch (e: LCException) {
                    XDLogger.w("checkTDSUserAuthenticateStatus createWithSessionToken failed: ${e.message}")
                }
            }
            Observable.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.e("checkTDSUserAuthenticateStatus onErrorResumeNext: ${it.message}")
            return@onErrorResumeNext Observable.just(xdgUser)
        }
    }

    /**
     * Skipped in the CN region. A failed request leaves any previously cached area code JSON
     * untouched.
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
     * A null cacheUser means a fresh sign-in. A non-null one means auto-login from the stored
     * user, and only then is a token refresh fired. That refresh is not awaited and its result
     * does not affect this chain.
     */
    internal fun fetchUserInfo(cacheUser: XDGUser?, callback: Callback<XDGUser>?) {
        val flatMap = TDSGlobalAccountComponent.userInfo.flatMap {
            if (cacheUser != null) requestRefreshToken()
            return@flatMap checkTDSUserAuthenticateStatus(it)
        }
        flatMap.doOnSubscribe {
            //show login loading dialog
            TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(resultUser: XDGUser) {
                    // Only a fresh sign-in overwrites the stored user. The entry name recorded in
                    // tempLoginType by loginByType replaces the server's login type. If that name
                    // cannot be resolved, DEFAULT keeps the server values.
                    if (cacheUser == null) {
                        // 最新的XDUser，而非本地缓存XDUser
                        val entryType =
                            runCatching { LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType) }.getOrElse {
                                LoginEntryType.DEFAULT
                            }
                        if (entryType != LoginEntryType.DEFAULT) {
                            resultUser.loginType = entryType.type
                            resultUser.loginTypeEntryName = entryType.getName()
                        }
                        GlobalUserStore.saveXDUser(resultUser)
                    }
                    checkRefundStatusBeforeLoginSuccess(resultUser, callback)
                }

                // 40311 always goes to onLoginFailed so the cooling-off dialog can appear, even
                // with a cached user. With a cached user, any other non-401 failure still
                // completes login with the cached data. A 401 is turned into 4101 so that the
                // local session is cleared.
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    if (40311 == xdgError.code) {
                        onLoginFailed(cacheUser, xdgError, callback)
                        return
                    }
                    if (cacheUser != null && 401 != httpErrCode) {
                        checkRefundStatusBeforeLoginSuccess(cacheUser, callback)
                    } else {
                        val error = if (401 == httpErrCode) XDGError(4101, "XD_TOKEN_EXPIRED") else xdgError
                        onLoginFailed(cacheUser, error, callback)
                    }
                }
            }))
    }

    private fun generateContent4LoginBlackError(
        contentResName: String,
        matchContent: String?,
        vararg args: String?
    ): SpannableString? {
        return try {
            val contentText: String =
                Res.getStringValue(mWeakRefActivity?.get(), contentResName, *args)
            val contentStyleText = SpannableString(contentText)
            if (matchContent != null) {
                val index = contentText.indexOf(matchContent)
                contentStyleText.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(LifeUtil.getApp(), com.xd.intl.common.R.color.tds_font_green)
                    ), index, index + matchContent.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            contentStyleText
        } catch (e: Exception) {
            null
        }
    }

    /**
     * In the CN region the callback receives "CN" without a network call. Elsewhere it receives
     * the country code, or null together with the region error.
     */
    private fun getRegionInfoExceptCN(callback: Callback<String>) {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            callback.onCallback("CN", null)
        } else {
            XDGSDK.getRegionInfo { regionInfo, error ->
                if (regionInfo != null) {
                    callback.onCallback(regionInfo.countryCode, null)
                } else {
                    callback.onCallback(null, error)
                }
            }
        }
    }

    /**
     * Dismisses the loading dialog before any result is delivered. With no response bean, the
     * error passed in is used. Without one, 4100 is reported when the network is down and 4098
     * otherwise.
     */
    private fun handleBindResult(
        loginType: Int, bindStatusBean: BindStatusBean?, xdgError: XDGError?,
        callback: XDGBindResultCallback?,
    ) {
        TDSToastManager.instance().dismiss()
        if (null == bindStatusBean) {
            val error = xdgError ?: if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) XDGError(
                4100,
                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
            ) else XDGError(4098, "response is null")
            callback?.onBindResult(false, error)
        } else {
            if (bindStatusBean.isStatus) {
                GlobalUserStore.currentXDUser?.let { currentUser ->
                    var boundAccounts = currentUser.boundAccounts
                    // An empty list is treated like null, so a new binding is recorded locally
                    // only when the list already has entries.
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
                        for (bindType in boundAccounts) {
                            if (entryName == bindType) {
                                existedBindType = true
                                break
                            }
                        }
                        if (!existedBindType && entryName.isNotEmpty()) {
                            // Stored in lowercase with Locale.US so the saved name does not depend
                            // on the device locale.
                            boundAccounts.add(entryName.lowercase(Locale.US))
                            currentUser.boundAccounts = boundAccounts
                            GlobalUserStore.saveXDUser(currentUser)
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
     * Returns false for a null error, empty error data, or data that fails to convert, letting
     * onLoginFailed report normally. The error map is round-tripped through JSON to map it onto
     * CancellationCoolingOffPeriodTips.
     */
    private fun handleCancellationCoolingOffPeriod(
        cacheUser: XDGUser?, xdgError: XDGError?, callback: Callback<XDGUser>?
    ): Boolean {
        if (xdgError == null) {
            return false
        }
        val dataMap = xdgError.errorDataMap?.takeIf {
            it.isNotEmpty()
        }

        dataMap?.let {
            try {
                val tips = GsonUtils.json2Obj(
                    GsonUtils.obj2Json(dataMap), CancellationCoolingOffPeriodTips::class.java
                )
                tips?.let {
                    val activity = mWeakRefActivity?.get()
                    val fragmentManager = activity?.fragmentManager
                    if (activity != null && fragmentManager != null) {
                        // Declared before the dialog and assigned after show, because the restore
                        // action runs later on click and needs the shown instance to dismiss it.
                        var tipsDialog: XDCommonDialog? = null
                        val dialog = XDCommonDialog.newInstance(
                            tips.title ?: "",
                            tips.content ?: "",
                            true,
                            tips.negativeButton ?: "",
                            tips.positiveButton ?: "",
                            {
                                // Both non-restore actions behave the same way: a silent local
                                // logout (fromApiCall false, so no status callback), a failure
                                // event, then the error to the caller.
                                val message = xdgError.message ?: "unknown error"
                                logoutImpl(message, false)
                                if (TapSDKHelper.hasTDSUserClz()) {
                                    LoginLogger.getInstance().loginFailed(xdgError.detailDebugMsg)
                                }
                                callback?.onCallback(null, xdgError)
                            },
                            {
                                val message = xdgError.message ?: "unknown error"
                                logoutImpl(message, false)
                                if (TapSDKHelper.hasTDSUserClz()) {
                                    LoginLogger.getInstance().loginFailed(xdgError.detailDebugMsg)
                                }
                                callback?.onCallback(null, xdgError)
                            },
                            {
                                //恢复账号
                                TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
                                // Restoring cancels the deletion and then re-runs fetchUserInfo
                                // with the same cacheUser, so login resumes where it stopped. On
                                // failure the dialog stays open and only a toast is shown.
                                TDSGlobalAccountComponent.cancelDeleteAccount()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(NetRespObserver(object : OnNetReqResultListener<Boolean> {
                                        override fun onSuccess(t: Boolean) {
                                            TDSToastManager.instance().dismiss()
                                            tipsDialog?.dismissAllowingStateLoss()
                                            fetchUserInfo(cacheUser, callback)
                                        }

                                        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                                            TDSToastManager.instance().dismiss()
                                            mWeakRefActivity?.get()?.let {
                                                val message = xdgError.message ?: "unknown error"
                                                ToastUtils.showShort(it, message)
                                            }
                                        }
                                    }))
                                true
                            }
                        )
                        // Guards against showing the same fragment twice.
                        if (!dialog.isAdded) {
                            dialog.show(fragmentManager, "XDCommonDialog")
                        }
                        tipsDialog = dialog
                    }
                    return true
                }
            } catch (e: Exception) {
                XDLogger.e("handleCancellationCoolingOffPeriod error: ${e.message}")
            }

        }
        return false
    }

    /**
     * Only 40021, 40901 and 40902 produce a dialog. Any other code, missing data, or a parse
     * exception returns false so the caller reports the error normally.
     */
    private fun handleLoginBlackProcess(
        xdgError: XDGError?, callback: Callback<XDGUser>?
    ): Boolean {
        val dataMap = xdgError?.errorDataMap?.takeIf {
            it.isNotEmpty()
        }
        dataMap?.let {
            try {
                val loginType = dataMap["loginType"] as? String
                val email = dataMap["email"] as? String
                // Joins the loginType of each entry with "/". Entries with loginType a and b give
                // "a/b". A missing key gives "".
                val conflicts = dataMap["conflicts"]?.let {
                    val jsonArray = JSONArray(it)
                    val stringBuilder = StringBuilder()
                    for (index in 0 until jsonArray.length()) {
                        stringBuilder.append(jsonArray.getJSONObject(index).opt("loginType"))
                        if (index != jsonArray.length() - 1) {
                            stringBuilder.append("/")
                        }
                    }
                    stringBuilder.toString()
                } ?: ""

                val title: String?
                var contentSpannableStr: SpannableString? = null
                when (xdgError.code) {
                    40021 -> {
                        title = Res.getStringValue(
                            mWeakRefActivity?.get(), "xdg_email_not_verified"
                        )
                        contentSpannableStr = generateContent4LoginBlackError(
                            "xdg_user_email_not_verified_tips",
                            email,
                            loginType,
                            email,
                            loginType
                        )
                    }

                    40901 -> {
                        title = Res.getStringValue(mWeakRefActivity?.get(), "xdg_account_exist")
                        contentSpannableStr = generateContent4LoginBlackError(
                            "xdg_user_email_conflict_tips", email, loginType, email, conflicts
                        )
                    }

                    40902 -> {
                        title = Res.getStringValue(mWeakRefActivity?.get(), "xdg_account_exist")
                        contentSpannableStr = generateContent4LoginBlackError(
                            "xdg_user_email_login_type_conflict_tips",
                            email,
                            loginType,
                            email,
                            loginType,
                            conflicts
                        )
                    }

                    else -> {
                        title = null
                    }
                }
                // Without both a title and styled content there is nothing to show, so the normal
                // failure path takes over.
                if (title.isNullOrEmpty() || contentSpannableStr == null) {
                    return false
                }
                mWeakRefActivity?.get()?.let {
                    val dialog = AccountSimpleContentDialog.newInstance(
                        title,
                        contentSpannableStr,
                        null,
                        Res.getStringValue(it, "xdg_already_known"),
                        object : AbstractAlertDialog.AlertClickCallback {
                            // The right and close buttons both deliver the original error. The
                            // left button does nothing because no left label is passed.
                            override fun onRightClick() {
                                callback?.onCallback(null, xdgError)
                            }

                            override fun onLeftClick() {

                            }

                            override fun onCloseClick() {
                                callback?.onCallback(null, xdgError)
                            }
                        })
                    dialog.show(it.fragmentManager, "AccountSimpleContentDialog")
                }
                return true
            } catch (e: Exception) {
                XDLogger.e("handleLoginBlackProcess error: ${e.message}")
            }
        }
        return false
    }

    /**
     * Only the public logout passes fromApiCall true. That adds the logout event, the toast,
     * status 36865, and status 8193 once agreements are cleared. Internal logouts, such as an
     * expired token, make none of these calls.
     */
    private fun logoutImpl(logoutType: String, fromApiCall: Boolean) {
        if (fromApiCall) {
            LoginLogger.getInstance().logout(logoutType)  //1、上传埋点（倒序1：优先埋点上报）
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(
                    it, Res.getStringValue(it, "tds_logout")
                )
            }
            getUserStatusChangeCallback().userStatusChange(
                36865, ""
            )
        }
        // Must run before GlobalUserStore.logout, which clears currentXDUser. Agreements are
        // cleared only when a user was stored.
        if (GlobalUserStore.currentXDUser != null) {
            mWeakRefActivity?.get()?.let { activity ->
                val instance = AgreementManager.getInstance()
                instance.clear(activity) {
                    if (fromApiCall) {
                        getUserStatusChangeCallback().userStatusChange(
                            8193, ""
                        )
                    }
                }
            }
        }
        GlobalUserStore.logout()  //2、删除登陆信息（倒序2）
        TDSXDGAuthorizationComponent.clearToken() //3、清除三方信息（倒序3）
        TapSDKHelper.tdsUserLogout()//4、登出LeanCloud(倒序4)
    }

    /**
     * Always dismisses the loading dialog first. 4101 also clears the local session. The risk
     * codes record their own event and then still report a normal failure.
     */
    internal fun onLoginFailed(
        cacheUser: XDGUser?, xdgError: XDGError, callback: Callback<XDGUser>?
    ) {
        TDSToastManager.instance().dismiss()
        when (xdgError.code) {
            4101 -> {
                val message = xdgError.message ?: "unknown error"
                logoutImpl(message, false)
            }

            40101,
            40107,
            40108,
            40109,
            42900 -> {
                LoginLogger.getInstance().loginRiskSuccess(xdgError.detailDebugMsg)
            }

            40021,
            40901,
            40902 -> {
                // Returns early only when the dialog took over. Otherwise the normal failure is
                // reported below.
                if (handleLoginBlackProcess(xdgError, callback)) {
                    return
                }
            }

            40311 -> {
                if (handleCancellationCoolingOffPeriod(cacheUser, xdgError, callback)) {
                    return
                }
            }

            // Always returns here. The caller hears back only through the handler's two actions:
            // fail with a local logout, or retry fetchUserInfo.
            40312 -> {
                mWeakRefActivity?.get()?.let {
                    ErrorHandler.handleUnrealNameError(it, xdgError.errorDataMap, {
                        val message = xdgError.message ?: "unknown error"
                        logoutImpl(message, false)
                        if (TapSDKHelper.hasTDSUserClz()) {
                            LoginLogger.getInstance().loginFailed(xdgError.detailDebugMsg)
                        }
                        callback?.onCallback(null, xdgError)
                    }, {
                        fetchUserInfo(cacheUser, callback)
                    })
                }

                return
            }
        }
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginFailed(xdgError.detailDebugMsg)  //1、上报登录失败埋点（倒序1）
        }
        callback?.onCallback(null, xdgError)
    }

    /**
     * The caller's callback comes last, after the loading dialog is dismissed, the payment check,
     * the success event, the ads event, and the agreement upload. The upload is skipped when the
     * user has no id.
     */
    private fun onLoginSuccess(resultUser: XDGUser, loginCallback: Callback<XDGUser>?) {
        TDSToastManager.instance().dismiss()
        checkIncompleteTransaction4Upload()
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginSuccess()
        }
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(
            resultUser.id,
            resultUser.loginTypeEntryName
        )
        resultUser.id?.let { userId ->
            AgreementManager.getInstance().uploadAgreementConfirm(userId)
        }
        ADsSdkHelper.checkNeedReportEvents()
        loginCallback?.onCallback(resultUser, null)
    }

    /**
     * A null token fails with 4098 before any loading UI or request.
     */
    private fun requestBindByToken(signInToken: SignInToken?, callback: XDGBindResultCallback?) {
        if (null == signInToken) {
            callback?.onBindResult(
                false, XDGError(4098, "bind error: token is empty")
            )
            return
        }
        TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
        TDSGlobalAccountComponent.bind(signInToken).subscribeOn(Schedulers.io())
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
     * Runs without being awaited. A new token is saved only when the server marks it updated and
     * returns one. It goes both to the token store and to the stored user copy, so both stay in
     * step. On failure the old token is kept.
     */
    internal fun requestRefreshToken() {
        TDSGlobalAccountComponent.refreshToken()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<RefreshToken> {
                override fun onSuccess(refreshToken: RefreshToken) {
                    XDLogger.i("refreshToken success: $refreshToken")
                    if (refreshToken.isUpdated && refreshToken.token != null) {
                        GlobalUserStore.saveAccessToken(refreshToken.token)
                        val currentUser = GlobalUserStore.currentXDUser
                        if (currentUser != null) {
                            currentUser.accessToken = refreshToken.token
                            GlobalUserStore.saveXDUser(currentUser)
                        }
                    }
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    XDLogger.w("refreshToken failure: $xdgError")
                }
            }))
    }

    /**
     * Removes the fragment under SignInFragment.TAG only if it is a PhoneSignInWrapperFragment.
     * commitAllowingStateLoss avoids an exception when state has already been saved.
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
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun accountCancellation() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        val user = GlobalUserStore.currentXDUser
        if (user == null) {
            XDLogger.w("user is null, please login first!")
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(
                    it, Res.getStringValue(it, "xdg_no_account_detected")
                )
            }
            return
        }
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (xdConfig == null) {
            XDLogger.e("xd config is null, error open accountCancellation!")
            return
        }
        // A blank logoutUrl is treated as unset and replaced by the regional default below.
        var accountCancellationUrl = xdConfig.logoutUrl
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
        // Only http and https URLs are opened.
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
        // Outside CN a failed region lookup still opens the page, just without country_code.
        getRegionInfoExceptCN { countryCode, _ ->
            val queryParams: MutableMap<String, String> = HashMap()
            // Checked again because the user may have logged out while the region lookup ran. The
            // key fields are then omitted.
            GlobalUserStore.currentXDUser?.accessToken?.let { accessToken ->
                queryParams["kid"] = accessToken.kid
                queryParams["mac_key"] = accessToken.macKey
            }
            queryParams["source"] = "game"
            queryParams["cn"] = if (XDConfigManager.getInstance().isRegionTypeCN) "1" else "0"
            queryParams["sdk_lang"] = Res.lang
            queryParams["version"] = "6.26.1"
            queryParams["client_id"] = xdConfig.clientId
            queryParams["region"] = XDConfigManager.getInstance().countryOrRegion
            countryCode?.let {
                queryParams["country_code"] = it
            }
            val uriStr = HttpUtils.buildUri(uri, queryParams).toString()
            // query carries the user's mac_key, so only the base url is logged
            if (EnvHelper.isLogDebuggable()) XDLogger.d("accountCancellation load web url: $uri")
            mWeakRefActivity?.get()?.let { activity ->
                activity.fragmentManager?.let {
                    AccountCancellationDialogFragment.newInstance(uriStr)
                        .show(it, "AccountCancellationDialogFragment")
                }
            }
        }
    }

    /**
     * Replaces any earlier callback. Passing null brings back the logging default.
     */
    override fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback?) {
        mUserStatusCallback = callback
    }

    /**
     * Preconditions are checked in this order: debounce, init, DEFAULT, GUEST, email in CN,
     * network, logged-in user. Each fails through the callback without a request.
     */
    override fun bindByType(loginEntryType: LoginEntryType?, callback: XDGBindResultCallback?) {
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

        val currentUser = GlobalUserStore.currentXDUser
        if (currentUser == null) {
            val message = "Please Login First."
            callback?.onBindResult(false, XDGError(4098, message))
            XDLogger.e(message)
            return
        }
        // These types bind through BindModel. All others sign in through the authorization
        // component and then bind by token. This list matches the one in loginByType.
        if (loginEntryType == LoginEntryType.TAP_TAP || loginEntryType == LoginEntryType.APPLE || loginEntryType == LoginEntryType.STEAM || loginEntryType == LoginEntryType.EMAIL || (loginEntryType == LoginEntryType.PHONE && !XDConfigManager.getInstance().isRegionTypeCN)) {
            val model = BindModel(callback)
            model.bindByType(mWeakRefActivity?.get(), loginEntryType)
            return
        }
        TDSToastManager.instance().showLoading(mWeakRefActivity?.get())
        TDSXDGAuthorizationComponent.with(mWeakRefActivity?.get())
            .signIn(loginEntryType, object : AuthorizationSaveThirdTokenStub(true) {
                override fun signInStart() {

                }

                override fun signInSuccess(type: LoginEntryType?, token: SignInToken?) {
                    TDSToastManager.instance().dismiss()
                    // Starts the bind request before removing the phone sign-in fragment.
                    requestBindByToken(token, callback)
                    tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                }

                override fun signInFailed(type: LoginEntryType?, error: String?) {
                    TDSToastManager.instance().dismiss()
                    callback?.onBindResult(false, XDGError(4098, error))
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.e("bindByType failed: $error")
                    }
                }

                override fun signInCancel(type: LoginEntryType?) {
                    TDSToastManager.instance().dismiss()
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
                    // The base handler runs before the phone binding result is handled.
                    super.onPhoneBindStatusResult(bindStatusBean, xdgError)
                    //手机绑定
                    handleBindResult(LoginEntryType.PHONE.type, bindStatusBean, xdgError, callback)
                    tryDismissPhoneSignInFragment(mWeakRefActivity?.get())
                }
            })
    }

    /**
     * With no stored user the result is 36865 "User has logged out". Observable.just without a
     * scheduler emits during subscribe, so the callback runs on the caller's thread.
     */
    override fun getUser(callback: Callback<XDGUser>?) {
        val observable = GlobalUserStore.currentXDUser?.let {
            Observable.just(it)
        }
        observable?.subscribe(AbstractSubscriber({ user, error ->
            if (user != null && error == null) {
                callback?.onCallback(user, null)
            } else {
                callback?.onCallback(
                    null,
                    error ?: XDGError(ACCOUNT_COMMON_ERROR_CODE, "current user is null")
                )
            }
        }))
            ?: callback?.onCallback(null, XDGError(36865, "User has logged out"))
    }

    /**
     * Never returns null. Without a registered callback, status changes are only logged.
     */
    override fun getUserStatusChangeCallback(): XDGUserStatusChangeCallback {
        return mUserStatusCallback ?: object : XDGUserStatusChangeCallback {
            override fun userStatusChange(status: Int, message: String?) {
                XDLogger.i("userStatusChange: status=$status, message=$message")
            }
        }
    }

    /**
     * Swaps the reference only when a different Activity is passed. Each call refetches area
     * codes.
     */
    override fun init(activity: Activity?) {
        if (mWeakRefActivity == null || mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        initialized = true
        fetchAreaCodeInfos()
    }

    override fun isTokenActiveWithType(loginEntryType: LoginEntryType?): Boolean {
        return XDLoginTokenManager.isTokenActiveWithType(loginEntryType)
    }

    /**
     * A stored user always takes the auto-login path and ignores config. Only the init and
     * null-config failures reach the loginFailed event at the end. Every other path returns early.
     */
    override fun login(config: LoginEntriesConfig?, loginCallback: Callback<XDGUser>?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        LoginLogger.getInstance().loginStart()  //上报登录开始埋点
        val loginFailedMsg: String = if (!initialized) {
            loginCallback?.onCallback(null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            "not initialized"
        } else {
            // default UserInfo
            val currentUser = GlobalUserStore.currentXDUser
            if (currentUser != null) {
                autoLogin(currentUser, loginCallback)
                return
            }
            if (config == null) {
                loginCallback?.onCallback(
                    null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "login config is null")
                )
                "login config is null"
            } else {
                mWeakRefActivity?.get()?.let { activity ->
                    activity.fragmentManager?.let {
                        LoginFragment.newInstance(config,
                            object : CallbackStub<XDGUser>() {
                                override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                                    if (xdgUser != null) {
                                        onLoginSuccess(xdgUser, loginCallback)
                                    } else {
                                        onLoginFailed(
                                            null,
                                            xdgError ?: XDGError(
                                                ACCOUNT_COMMON_ERROR_CODE, "unknown error"
                                            ),
                                            loginCallback
                                        )
                                    }
                                }
                            }).show(it, "LoginFragment")
                    }
                }
                return
            }
        }
        LoginLogger.getInstance().loginFailed(loginFailedMsg)
    }

    override fun loginByType(loginEntryType: LoginEntryType?, loginCallback: Callback<XDGUser>?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // 提前记录登录方式
        CloudLogHelper.tempLoginType = loginEntryType?.getName() ?: ""
        LoginLogger.getInstance().loginStart() //上报登录开始埋点
        if (!initialized) {
            loginCallback?.onCallback(null, XDGError(ACCOUNT_COMMON_ERROR_CODE, "not initialized"))
            val loginFailedMsg = "not initialized"
            LoginLogger.getInstance().loginFailed(loginFailedMsg) //上报未初始化失败埋点
            return
        }
        // DEFAULT means auto-login with the stored user. Without one, the caller gets "user token
        // is empty".
        if (LoginEntryType.DEFAULT == loginEntryType) {
            GlobalUserStore.currentXDUser?.let {
                autoLogin(it, loginCallback)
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
        // Same type list as bindByType. These types sign in through LoginModel.
        if (loginEntryType == LoginEntryType.TAP_TAP || loginEntryType == LoginEntryType.APPLE || loginEntryType == LoginEntryType.STEAM || loginEntryType == LoginEntryType.EMAIL || (loginEntryType == LoginEntryType.PHONE && !XDConfigManager.getInstance().isRegionTypeCN)) {
            val model = LoginModel(loginCallback)
            model.loginByType(mWeakRefActivity?.get(), loginEntryType)
            return
        }
        // A new presenter is made for each call. Its state is reset before use and it is detached
        // once the result is delivered.
        val presenter = AccountSignInPresenterImpl(mWeakRefActivity?.get())
        presenter.resetLoginStatus()
        presenter.setLoginCallback(object : CallbackStub<XDGUser>() {
            override fun onCallback(xdgUser: XDGUser?, xdgError: XDGError?) {
                if (xdgUser != null) {
                    onLoginSuccess(xdgUser, loginCallback)
                } else {
                    onLoginFailed(
                        null,
                        xdgError ?: XDGError(
                            ACCOUNT_COMMON_ERROR_CODE, "unknown error"
                        ),
                        loginCallback
                    )
                }
                presenter.unAttachView()
            }
        })
        presenter.login(loginEntryType)
    }

    override fun logout() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        // The only path that passes fromApiCall true, so only this logout notifies the status
        // callback.
        logoutImpl("LOGOUT_API", true)
    }

    override fun openUserCenter() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        if (GlobalUserStore.currentXDUser == null) {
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

    override fun openUserDashboard(roleInfo: RoleInfo?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!initialized) {
            XDLogger.w("not initialized")
            return
        }
        // The dashboard is offered only in the CN region.
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(it, "Service not available in current region.")
            }
            return
        }
        if (GlobalUserStore.currentXDUser == null) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            mWeakRefActivity?.get()?.let {
                ToastUtils.showShort(
                    it, Res.getStringValue(it, "xdg_no_account_detected")
                )
            }
            return
        }
        mWeakRefActivity?.get()?.let {
            UserDashboardActivity.launchActivity(it, roleInfo)
        }
    }
}
