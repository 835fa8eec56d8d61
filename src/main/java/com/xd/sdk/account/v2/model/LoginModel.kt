/*
 * Drives a login from an entry type to a saved, compliance-checked user, reported through the
 * optional callback. loginByType sends email (and phone outside the CN region) to an OTP task, and
 * TapTap, Steam and Apple to an AuthFragment whose union token goes to unionLogin. Each network
 * path then fetches user info and ends on the main thread in handleLoginSuccessResult or
 * handleLoginErrorResult. On success the user is stamped and saved, refunds may be checked through
 * the payment service, and onLoginSuccess runs reporting, a background token refresh and the
 * compliance startup before the callback fires. Failures funnel through onLoginFailed, which
 * passes the error to the callback.
 */
package com.xd.sdk.account.v2.model

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.os.Build
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.ErrorHandler
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.Single
import java.net.HttpURLConnection

/**
 * Handles login by entry type: OTP login, third-party authorization and union login.
 */
internal class LoginModel @JvmOverloads constructor(private val loginCallback: Callback<XDGUser>? = null) {

    /**
     * Maps PHONE and EMAIL to an OTP task built with the matching Login OTP type; any other type
     * throws IllegalArgumentException, which processOtpLogin does not catch.
     */
    private fun getOtpLoginTask(type: LoginEntryType): OtpTask<XDAccessToken> {
        return when (type) {
            LoginEntryType.PHONE -> {
                OtpLoginImpl(PhoneOtpType.Login)
            }
            LoginEntryType.EMAIL -> {
                OtpLoginImpl(EmailOtpType.Login)
            }
            else -> {
                throw java.lang.IllegalArgumentException("unsupported login type: ${type.getName()}")
            }
        }
    }

    /**
     * A null activity makes this a no-op, so the callback is never invoked. The OTP task's result
     * is chained into fetchUser, the work runs on the io scheduler, and the observer runs on the
     * main thread.
     */
    private fun processOtpLogin(activity: Activity?, type: LoginEntryType) {
        activity?.let { aty ->
            getOtpLoginTask(type)
                .process(aty)
                .flatMap { fetchUser(aty) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {

                    override fun onRequestFailure(e: NetworkError) {
                        handleLoginErrorResult(aty, e)
                    }

                    override fun onRequestSuccess(data: XDGUser) {
                        handleLoginSuccessResult(aty, data)
                    }
                })
        }
    }

    /**
     * If createAuthTask throws, runCatching turns it into a 60001 failure. A null activity or
     * fragmentManager does nothing at all, not even a callback. Otherwise an AuthFragment tagged
     * "AuthFragment" hosts the authorization: success hands the union token to unionLogin, and an
     * error reports 60001.
     */
    private fun processAuthLogin(aty: Activity?, type: LoginEntryType) {
        runCatching {
            LoginTaskFactory.createAuthTask(type)
        }.onSuccess { authTask ->
            aty?.let { activity ->
                (activity.fragmentManager?.beginTransaction())?.let { fragmentTransaction ->
                    fragmentTransaction.add(AuthFragment.newInstance(authTask, object : AuthFragment.AuthCallback {

                        override fun onAuthSuccess(unionToken: UnionToken) {
                            XDLogger.i("${type.getName()} Login Success")
                            LoginLogger.getInstance().login2AuthorizeSuccess()
                            unionLogin(activity, unionToken)
                        }

                        override fun onAuthError(exception: LoginException) {
                            XDLogger.i("${type.getName()} Login Failed: ${exception.message}")
                            LoginLogger.getInstance().login2AuthorizeFailed(exception.message)
                            onLoginFailed(activity, XDGError(60001, exception.message))
                        }
                    }), "AuthFragment")

                    // On API 24+ the fragment is attached synchronously; older versions only
                    // schedule the commit. Both allow state loss, so committing after the activity
                    // saved its state does not throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fragmentTransaction.commitNowAllowingStateLoss()
                    } else {
                        fragmentTransaction.commitAllowingStateLoss()
                    }

                    // Logged after the commit, so on API 24+ the fragment is already attached at
                    // this point.
                    LoginLogger.getInstance().login2Authorize()
                }
            }
        }.onFailure {
            onLoginFailed(aty, XDGError(60001, it.message))
        }
    }

    /**
     * Exchanges the union token for a session, shows loading when subscribed, then fetches the
     * user on the same chain. Both results go to the shared success and error handlers.
     */
    internal fun unionLogin(activity: Activity, unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe { activity.showLoading() }
            .flatMap { fetchUser(activity) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {

                override fun onRequestFailure(e: NetworkError) {
                    handleLoginErrorResult(activity, e)
                }

                override fun onRequestSuccess(xdgUser: XDGUser) {
                    handleLoginSuccessResult(activity, xdgUser)
                }
            })
    }

    /**
     * Loading shown here is dismissed later by handleLoginErrorResult or onLoginSuccess, not by
     * this chain.
     */
    private fun fetchUser(activity: Activity): Single<XDGUser> {
        return AccountApiManager.getUserInfo()
            .doOnSubscribe {
                activity.showLoading()
            }
    }

    internal fun handleLoginSuccessResult(activity: Activity, xdgUser: XDGUser) {
        // Replaces the token on the fetched user with the one currently held in GlobalUserStore.
        xdgUser.accessToken = GlobalUserStore.INSTANCE.currentAccessToken
        // Takes the login type from CloudLogHelper.tempLoginType. If the lookup throws or yields
        // DEFAULT, the user's loginType fields stay as received.
        runCatching { LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType) }.onSuccess {
            if (it !== LoginEntryType.DEFAULT) {
                xdgUser.loginType = it.type
                xdgUser.loginTypeEntryName = it.getName()
            }
        }
        GlobalUserStore.INSTANCE.saveXDUser(xdgUser)
        checkRefundStatusBeforeLoginSuccess(activity, xdgUser)
    }

    /**
     * Dismisses loading first, then branches on bizCode. For 40311 and 40312 a dialog is shown:
     * the negative action fails the login, and the positive one refetches the user and re-enters
     * these same handlers, so a repeated error can show the dialog again.
     */
    internal fun handleLoginErrorResult(activity: Activity, e: NetworkError) {
        LoadingManager.dismissLoading()
        with(e) {
            when (bizCode) {
                40311 -> {
                    ErrorHandler.handleCancellationCoolingOffPeriodError(activity, e, negativeFunc = {
                        onLoginFailed(activity, this.convert2XDGError())
                    }, positiveFunc = {
                        fetchUser(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetworkObserver<XDGUser>() {

                                override fun onRequestFailure(e: NetworkError) {
                                    handleLoginErrorResult(activity, e)
                                }

                                override fun onRequestSuccess(xdgUser: XDGUser) {
                                    handleLoginSuccessResult(activity, xdgUser)
                                }
                            })
                    })
                }
                // For 40901 and 40902 the first action is empty; only the second one fails the
                // login.
                40901, 40902 ->
                    ErrorHandler.handleAccountError(activity, e, {}, {
                        onLoginFailed(activity, this.convert2XDGError())
                    })
                40312 ->
                    ErrorHandler.handleUnrealNameError(activity, this.errorDataMap, negativeFunc = {
                        onLoginFailed(activity, this.convert2XDGError())
                    }, positiveFunc = {
                        fetchUser(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetworkObserver<XDGUser>() {

                                override fun onRequestFailure(e: NetworkError) {
                                    handleLoginErrorResult(activity, e)
                                }

                                override fun onRequestSuccess(xdgUser: XDGUser) {
                                    handleLoginSuccessResult(activity, xdgUser)
                                }
                            })
                    })
                // Handled like 40901/40902; `this` here is the same error e.
                40021 -> {
                    ErrorHandler.handleAccountError(activity, this, {}, {
                        onLoginFailed(activity, this.convert2XDGError())
                    })
                }
                else -> {
                    // Example: httpCode 401 with an unmatched bizCode becomes 62002
                    // "XD_TOKEN_EXPIRED", which onLoginFailed treats as a logout case.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpCode) {
                        onLoginFailed(activity, XDGError(62002, "XD_TOKEN_EXPIRED"))
                    } else {
                        onLoginFailed(activity, this.convert2XDGError())
                    }
                }
            }
        }
    }

    /**
     * 1. dismiss Loading
     * 2. report events
     * 3. check TapCompliance status
     */
    internal fun onLoginSuccess(activity: Activity, xdgUser: XDGUser) {
        LoadingManager.dismissLoading()
        // A no-op in the CN region; the payment call's errors are only logged.
        checkIncompleteTransaction4Upload()
        LoginLogger.getInstance().loginSuccess()
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(xdgUser.id, xdgUser.loginTypeEntryName)
        xdgUser.id?.let { id ->
            AgreementManager.instance.uploadAgreementConfirm(id)
        }
        ADsSdkHelper.checkNeedReportEvents()
        // The refresh is fire-and-forget and does not delay the compliance check or the callback.
        refreshTokenInBackground()

        // A null user id is passed as an empty string.
        TapComplianceHelper.startup(activity, xdgUser.id ?: "") { tapComplianceResult ->
            if (tapComplianceResult.isSuccess) {
                EventTrackerManager.setUserId(xdgUser.id)
                UserManager.instance.setUserLogin(true)
                loginCallback?.onCallback(xdgUser, null)
            }
            // A compliance failure clears the stored user and token before reporting 60001, so
            // nothing from this login stays persisted.
            tapComplianceResult.exceptionOrNull()?.let {
                GlobalUserStore.INSTANCE.logout()
                TDSXDGAuthorizationComponent.INSTANCE.clearToken()
                loginCallback?.onCallback(null, XDGError(60001, "check compliance status failed: ${it.message}"))
            }
        }
    }

    /**
     * Activity may be null here (from loginByType or processAuthLogin). Codes 62002, 40311 and
     * 40312 also log the user out through UserManager with the error message.
     */
    internal fun onLoginFailed(activity: Activity?, error: XDGError) {
        when (error.code) {
            62002, 40311, 40312 -> UserManager.logout(activity, error.message)
        }

        // Logs detailDebugMsg when it is non-empty, otherwise the plain message.
        LoginLogger.getInstance().loginFailed(error.detailDebugMsg.takeIf { it.isNotEmpty() } ?: error.message)

        loginCallback?.onCallback(null, error)
    }

    /**
     * Refresh failures are only logged and never reach the login callback.
     */
    private fun refreshTokenInBackground() {
        AccountApiManager
            .refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<RefreshToken>() {
                override fun onRequestFailure(e: NetworkError) {
                    XDLogger.e("refreshToken failed: ${e.message}")
                }

                override fun onRequestSuccess(data: RefreshToken) {
                    XDLogger.i("refreshToken success")
                    // Saves only when the token is non-null and isUpdated is true. It then updates
                    // both the stored access token and the cached current user so they stay in
                    // sync.
                    data.token?.takeIf { data.isUpdated }?.let {
                        GlobalUserStore.INSTANCE.saveAccessToken(it)
                        GlobalUserStore.INSTANCE.currentXDUser?.let { u ->
                            u.accessToken = it
                            GlobalUserStore.INSTANCE.saveXDUser(u)
                        }
                    }
                }
            })
    }

    /**
     * Example: PHONE in the CN region matches neither branch and fails with 62001 "unsupported
     * LoginType", as does any type other than the five listed.
     */
    fun loginByType(activity: Activity?, loginType: LoginEntryType) {

        when {
            LoginEntryType.EMAIL == loginType ||
                (LoginEntryType.PHONE == loginType && XDConfigManager.getInstance().isRegionTypeCN().not()) -> {
                processOtpLogin(activity, loginType)
            }
            LoginEntryType.TAP_TAP == loginType ||
                LoginEntryType.STEAM == loginType ||
                LoginEntryType.APPLE == loginType -> {
                processAuthLogin(activity, loginType)
            }
            else -> {
                XDLogger.w("unsupported LoginType: ${loginType.getName()}")
                onLoginFailed(activity, XDGError(62001, "unsupported LoginType: ${loginType.getName()}"))
            }
        }
    }

    /**
     * Skipped in the CN region. Otherwise it calls the "XDPaymentGlobal" service through
     * IscServiceManager; any Exception, including a missing service or method, is logged and
     * swallowed.
     */
    private fun checkIncompleteTransaction4Upload() {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        try {
            IscServiceManager.getService("XDPaymentGlobal").getMethod("checkIncompleteTransaction4Upload").call()
            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: Exception) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    /**
     * Every path ends in onLoginSuccess. In the CN region it is called at once. Otherwise it runs
     * after the payment service's UI refund check calls back, whatever result or error that
     * callback carries. If the lookup or call throws, the exception is logged and login still
     * completes.
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity, xdgUser: XDGUser) {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            onLoginSuccess(activity, xdgUser)
            return
        }
        try {
            IscServiceManager.getService("XDPaymentGlobal").getMethod("checkRefundStatusWithUI")
                .call(activity, object : Callback<Boolean> {
                    override fun onCallback(result: Boolean?, error: XDGError?) {
                        onLoginSuccess(activity, xdgUser)
                    }
                })
        } catch (e: Exception) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${e.message}")
            onLoginSuccess(activity, xdgUser)
        }
    }
}
