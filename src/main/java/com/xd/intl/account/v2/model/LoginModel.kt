/*
 * Runs a login attempt from the chosen entry type to a final callback. loginByType sends email,
 * and phone outside the CN region, through an OTP task; TapTap, Steam and Apple go through an
 * AuthFragment whose union token is exchanged in unionLogin. Each successful path fetches the user
 * on the IO scheduler and comes back on the main thread to handleLoginSuccessResult or
 * handleLoginErrorResult. Success stores the user in GlobalUserStore, runs a refund check and then
 * onLoginSuccess. Errors either open a dialog that may fetch the user again, or end in
 * onLoginFailed, which may log out before notifying loginCallback.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * loginCallback gets (user, null) from onLoginSuccess or (null, error) from onLoginFailed; when it
 * is null those results are dropped, but logging, storage and logout still happen.
 */
internal class LoginModel constructor(private val loginCallback: Callback<XDGUser>? = null) {

    /**
     * Asks the payment service, through ISC, to upload unfinished transactions after a login; the
     * CN region skips it, and an IscException is only logged so the login still completes.
     */
    private fun checkIncompleteTransaction4Upload() {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        try {
            val iscCaller = com.tds.common.isc.IscServiceManager.service("XDPayment")
                .method("checkIncompleteTransaction4Upload")
            iscCaller.call()
            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: com.tds.common.isc.IscException) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: " + e.message)
        }
    }

    /**
     * Both outcomes lead to onLoginSuccess: the ISC callback calls it whatever the refund result,
     * and the catch calls it when the service cannot be reached.
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity?, xdgUser: XDGUser) {
        try {
            val iscCaller = com.tds.common.isc.IscServiceManager.service("XDPayment")
                .method("checkRefundStatusWithUI")
            iscCaller.call(object : Callback<Boolean> {
                override fun onCallback(result: Boolean?, xdgError: XDGError?) {
                    //DO nothing, no matter the result is OK or not, direct into the onLoginSuccess method
                    onLoginSuccess(activity, xdgUser)
                }
            })
        } catch (e: com.tds.common.isc.IscException) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: " + e.message)
            onLoginSuccess(activity, xdgUser)
        }
    }

    /**
     * Shows the loading toast on subscribe; onLoginSuccess or handleLoginErrorResult dismisses it.
     * The user info result and the Tap session token go through mapToXDGUser before a user is
     * emitted.
     */
    private fun fetchUser(activity: Activity?): Single<XDGUser> {
        return AccountApiManager.getUserInfo()
            .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
            .flatMap { userInfoResult ->
                mapToXDGUser(AccountApiManager.getTapSessionToken(), userInfoResult)
            }
    }

    /**
     * Only PHONE and EMAIL map to an OTP task. Any other type throws, but loginByType sends only
     * these two types to processOtpLogin.
     */
    private fun getOtpLoginTask(loginType: LoginEntryType): OtpTask<XDAccessToken> {
        return when (loginType) {
            LoginEntryType.PHONE -> {
                OtpLoginImpl(PhoneOtpType.Login)
            }

            LoginEntryType.EMAIL -> {
                OtpLoginImpl(EmailOtpType.Login)
            }

            else -> {
                throw IllegalArgumentException("unsupported login type: ${loginType.getName()}")
            }
        }
    }

    /**
     * Chooses how a failed request ends: some business codes show a dialog, HTTP 401 becomes a
     * token-expired error, and every other error is converted and reported as a failure.
     */
    internal fun handleLoginErrorResult(
        activity: Activity?,
        networkError: NetworkError
    ) {
        // Close loading anyway
        TDSToastManager.instance().dismiss()

        networkError.apply {
            when (bizCode) {
                // Account errors go to ErrorHandler. Its first handler does nothing here, and its
                // second reports the failure. The return keeps the generic failure at the end of
                // the method from also firing.
                40021,
                40901,
                40902 -> {
                    ErrorHandler.handleAccountError(activity, this, {
                    }, {
                        // Login failed
                        onLoginFailed(activity, convert2XDGError(this))
                    })
                    return
                }

                // Cooling-off period: the first handler ends the login as failed. The second
                // fetches the user again and sends the result back through the success path or
                // through this method, so a repeated 40311 can show the dialog again.
                40311 -> {
                    ErrorHandler.handleCancellationCoolingOffPeriodError(
                        activity,
                        this,
                        {
                            // Login failed
                            onLoginFailed(activity, convert2XDGError(this))
                        },
                        {
                            fetchUser(activity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetworkObserver<XDGUser>() {

                                    override fun onRequestSuccess(data: XDGUser) {
                                        // Login success
                                        handleLoginSuccessResult(activity, data)
                                    }

                                    override fun onRequestFailure(networkError: NetworkError) {
                                        handleLoginErrorResult(activity, networkError)
                                    }
                                })
                        })
                    return
                }

                // The real-name check passes errorDataMap to the handler instead of the whole
                // error. Its retry handler is the same as in the 40311 branch.
                40312 -> {
                    ErrorHandler.handleUnrealNameError(
                        activity,
                        errorDataMap,
                        {
                            // Login FAILED
                            onLoginFailed(activity, convert2XDGError(this))
                        },
                        {
                            fetchUser(activity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetworkObserver<XDGUser>() {

                                    override fun onRequestSuccess(data: XDGUser) {
                                        // Login success
                                        handleLoginSuccessResult(activity, data)
                                    }

                                    override fun onRequestFailure(networkError: NetworkError) {
                                        handleLoginErrorResult(activity, networkError)
                                    }
                                })
                        })
                    return
                }
            }

            // Maps HTTP 401 to code 4101. onLoginFailed treats that code as an invalid token and
            // logs the user out.
            if (401 == httpCode) {
                // 登录接口返回的 HttpCode = 401，说明输入的token不对
                onLoginFailed(activity, XDGError(4101, "XD_TOKEN_EXPIRED"))
                return
            }
            onLoginFailed(activity, convert2XDGError(this))
        }
    }

    /**
     * The stored current access token is copied onto the user. The login type is looked up from
     * CloudLogHelper.tempLoginType; an exception, a null result or DEFAULT leaves the user's
     * loginType and entry name unchanged. The user is saved before the refund check, so later
     * steps read the updated user from the store.
     */
    internal fun handleLoginSuccessResult(activity: Activity?, resultUser: XDGUser) {
        val accessToken = GlobalUserStore.getCurrentAccessToken()
        resultUser.accessToken = accessToken
        // Try to find out the loginTypeEntry by name
        runCatching {
            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
        }.getOrNull()?.takeIf { it != LoginEntryType.DEFAULT }?.apply {
            // Set loginType and loginTypeEntry name
            resultUser.loginType = type
            resultUser.loginTypeEntryName = getName()
        }
        // Update user first
        GlobalUserStore.saveXDUser(resultUser)
        // Do the final things
        checkRefundStatusBeforeLoginSuccess(activity, resultUser)
    }

    /**
     * Codes 4101, 40311 and 40312 log the user out first, with "unknown error" when the message is
     * null. Every other code only reports the failure.
     */
    internal fun onLoginFailed(
        activity: Activity?,
        xdgError: XDGError
    ) {
        // Try to logout if token is invalid or account has been CANCLLED
        when (xdgError.code) {
            4101 -> {
                // Token invalid
                UserManager.logout(activity, xdgError.message ?: "unknown error")
            }

            40311,
            40312 -> {
                UserManager.logout(activity, xdgError.message ?: "unknown error")
            }

            else -> {}
        }

        // Notify login failed
        if (TapSDKHelper.hasTDSUserClz()) {
            // An empty detailDebugMsg falls back to the message. For example, detailDebugMsg ""
            // with message "timeout" logs "timeout".
            LoginLogger.getInstance()
                .loginFailed(xdgError.detailDebugMsg.takeIf { it.length > 0 } ?: xdgError.message);
        }
        loginCallback?.onCallback(null, xdgError)
    }

    /**
     * Final success steps, in order: dismiss loading, payment upload, ad event, agreement upload,
     * report check, TDS success log, background token refresh, logged-in flag, callback. The
     * refresh runs asynchronously, so the callback can fire before the new token is saved.
     */
    private fun onLoginSuccess(activity: Activity?, resultUser: XDGUser) {
        // dismiss loading first
        TDSToastManager.instance().dismiss()

        checkIncompleteTransaction4Upload()

        // 注册登录成功上报RegisterLoginEvent
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(
            resultUser.id,
            resultUser.loginTypeEntryName
        )

        // 上传协议时间
        resultUser.id?.also { uid ->
            AgreementManager.getInstance().uploadAgreementConfirm(uid);
        }

        // Check 后台埋点
        ADsSdkHelper.checkNeedReportEvents()

        // try to report LoginSuccess TO TDS
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginSuccess()
        }
        // Refresh the token in background
        refreshTokenInBackground()

        // update logged status in local
        UserManager.getInstance().setUserLogin(true)

        // Notify loginCallback
        loginCallback?.onCallback(resultUser, null)
    }

    /**
     * Exceptions from createAuthTask become error 4098. When activity is null, no fragment is
     * added and neither callback fires.
     */
    private fun processAuthLogin(
        activity: Activity?,
        loginType: LoginEntryType
    ) {
        runCatching {
            LoginTaskFactory.createAuthTask(loginType)
        }.onSuccess { authTask ->
            activity?.let(Activity::getFragmentManager)?.apply {
                // Begin
                beginTransaction()?.apply {
                    // Add the login fragment
                    add(
                        AuthFragment.newInstance(
                            authLoginTask = authTask,
                            authCallback = object : AuthFragment.AuthCallback {
                                // An authorization success continues into unionLogin with the
                                // token it received.
                                override fun onAuthSuccess(unionToken: UnionToken) {
                                    XDLogger.i("${loginType.getName()} Login Success")
                                    LoginLogger.getInstance().login2AuthorizeSuccess()
                                    unionLogin(activity, unionToken)
                                }

                                // Authorization errors are reported as code 4098 with the
                                // exception's message.
                                override fun onAuthError(exception: LoginException) {
                                    XDLogger.i("${loginType.getName()} Login Failed: ${exception.message}")
                                    LoginLogger.getInstance().login2AuthorizeFailed(exception.message)
                                    onLoginFailed(
                                        activity,
                                        XDGError(4098, exception.message)
                                    )
                                }
                            }),
                        "AuthFragment"
                    )
                    // Commit
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and above, commitNowAllowingStateLoss runs the transaction
                        // right away. Older versions queue it with commitAllowingStateLoss. Both
                        // allow a commit after the state has been saved.
                        commitNowAllowingStateLoss()
                    } else {
                        commitAllowingStateLoss()
                    }

                    // 到Authorize进行登录
                    LoginLogger.getInstance().login2Authorize()
                }
            }
        }.onFailure {
            onLoginFailed(activity, XDGError(4098, it.message))
        }
    }

    /**
     * Does nothing when aty is null. Otherwise the OTP result is followed by fetchUser, and the
     * outcome goes to the success or the error handler.
     */
    private fun processOtpLogin(aty: Activity?, loginType: LoginEntryType) {
        aty?.apply {
            val loginTask = getOtpLoginTask(loginType)
            loginTask.process(aty)
                .flatMap {
                    // Process fetch user
                    fetchUser(aty)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {
                    override fun onRequestSuccess(data: XDGUser) {
                        // Login success
                        handleLoginSuccessResult(aty, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleLoginErrorResult(aty, networkError)
                    }
                })
        }
    }

    /**
     * Refreshes the token on the IO scheduler after login. A failure is only logged and does not
     * change the login result.
     */
    private fun refreshTokenInBackground() {
        AccountApiManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<RefreshToken>() {

                override fun onRequestSuccess(data: RefreshToken) {
                    XDLogger.i("refreshToken success")
                    // If token is updated, save the new one
                    val updatedToken = data.token?.takeIf { data.isUpdated }
                    updatedToken?.let { token ->
                        // 1、Save the accessToken to cache
                        GlobalUserStore.saveAccessToken(token)
                        // 2、Save the user object to cache
                        GlobalUserStore.getCurrentXDUser()?.apply {
                            // Set new token to user
                            accessToken = token
                            // Update user
                            GlobalUserStore.saveXDUser(this)
                        }
                    }
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.e("refreshToken failed: ${networkError.message}")
                }
            })
    }

    /**
     * Exchanges the third-party union token on the IO scheduler and then fetches the user. Loading
     * is shown on subscribe and again when fetchUser subscribes, and it is dismissed once the
     * result handling ends.
     */
    internal fun unionLogin(activity: Activity?, unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
            .flatMap {
                // Process fetch user
                fetchUser(activity)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {

                override fun onRequestSuccess(data: XDGUser) {
                    // Login success
                    handleLoginSuccessResult(activity, data)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleLoginErrorResult(activity, networkError)
                }
            })
    }

    /**
     * login by specific type
     * @param activity activity
     * @param loginType login type
     */
    fun loginByType(
        activity: Activity?,
        loginType: LoginEntryType,
    ) {
        // Routing example: PHONE in the CN region matches neither branch, so it fails with 4098
        // "unsupported LoginType". PHONE elsewhere uses the OTP flow.
        when {
            // PHONE is an OTP login only outside the CN region
            LoginEntryType.EMAIL == loginType ||
                (LoginEntryType.PHONE == loginType && XDConfigManager.getInstance().isRegionTypeCN.not()) -> {
                processOtpLogin(activity, loginType)
            }

            LoginEntryType.TAP_TAP == loginType ||
                LoginEntryType.STEAM == loginType ||
                LoginEntryType.APPLE == loginType -> {
                processAuthLogin(activity, loginType)
            }

            else -> {
                // Unsupported loginType, notify login-failed
                XDLogger.w("unsupported LoginType: ${loginType.getName()}")
                onLoginFailed(
                    activity,
                    XDGError(4098, "unsupported LoginType: ${loginType.getName()}")
                )
            }
        }
    }
}

/**
 * When the TDS user class exists and its user id differs from xdgUser.id, the session token is
 * used to create a TDS user for that id. In every case the emitted value is xdgUser.
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    return if (TapSDKHelper.hasTDSUserClz() &&
        !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)
    ) {
        this.flatMap {
            TapSDKHelper.createTDSUserWithSessionToken(it.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        Single.just(xdgUser)
    }
}
