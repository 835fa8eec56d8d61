/*
 * Binds an extra login method to the signed-in user and reports the outcome through an optional
 * XDGBindResultCallback. bindByType first rejects the guest and default types, then checks the
 * network and the stored current user. EMAIL, and PHONE outside the CN region, go to an OTP dialog
 * task. TAP_TAP, STEAM and APPLE go to an AuthFragment, whose token is sent to the server by
 * unionBind. Every path ends in handleBindResultSuccess or handleBindResultFailed. A confirmed
 * bind also adds the entry name to the cached user's bound accounts before success is reported.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * With a null callback, failures are only logged and success goes unreported.
 */
class BindModel(
        private val callback: XDGBindResultCallback?
) {

    constructor() : this(null)

    /**
     * Only EMAIL and PHONE have OTP tasks, and bindByType routes only those two types here, so the
     * throw is not reached from that path.
     */
    private fun getOtpBindTask(bindType: LoginEntryType): OtpTask<BindStatusBean> {
        return when (bindType) {
            LoginEntryType.EMAIL -> {
                OtpLoginImpl(EmailOtpType.Binding)
            }
            LoginEntryType.PHONE -> {
                OtpLoginImpl(PhoneOtpType.Binding)
            }
            else -> {
                throw IllegalArgumentException(
                        "Invalid Otp bind type.")
            }
        }
    }

    /**
     * Maps any bind failure to an XDGError. Cancel gives 4099. Otherwise, no network gives 4100, a
     * NetworkError goes through convert2XDGError, and anything else gives 4098 with the
     * throwable's message, which may be null.
     */
    internal fun handleBindResultFailed(throwable: Throwable) {
        val app = LifeUtil.getApp()
        when (throwable) {
            is LoginException.CancelException -> {
                onBindFailed(
                        XDGError(
                                4099,
                                Res.getStringValue(app, "tds_cancel_bind")
                        )
                )
            }

            else -> {
                // Connectivity is checked before the error type, so with no network even a
                // NetworkError is reported as 4100.
                if (!NetworkUtils.isNetworkAvailable(app)) {
                    onBindFailed(
                            XDGError(
                                    4100,
                                    Res.getStringValue(app, "tds_network_error_safe_retry")
                            )
                    )
                } else if (throwable is NetworkError) {
                    onBindFailed(throwable.convert2XDGError())
                } else {
                    onBindFailed(
                            XDGError(
                                    4098,
                                    throwable.message
                            )
                    )
                }
            }
        }
    }

    private fun handleBindResultSuccess(
            bindType: LoginEntryType,
            bindStatusBean: BindStatusBean
    ) {
        // isStatus false is reported as a 4098 failure whose message is formatted with the entry
        // name.
        if (bindStatusBean.isStatus) {
            updateUserInfo(bindType)
            onBindSuccess()
        } else {
            // A type of -100, or a lookup that returns null, gives an empty name for the format
            // argument.
            val name: String = bindType.type.takeIf { it != -100 }
                    ?.let { LoginEntriesHelper.getLoginEntryTypeByType(bindType.type) }
                    ?.getName()
                    .orEmpty()
            onBindFailed(
                    XDGError(
                            4098,
                            Res.getStringValue(
                                    LifeUtil.getApp(),
                                    "tds_bind_error_reason_format",
                                    name
                            )
                    )
            )
        }
    }

    private fun onBindFailed(xdgError: XDGError) {
        XDLogger.e("onBindFailed: ${xdgError.message}")
        callback?.onBindResult(false, xdgError)
    }

    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }

    /**
     * Any exception thrown while creating the auth task becomes a 4098 failure instead of escaping
     * bindByType.
     */
    private fun processAuthBind(activity: Activity?, bindType: LoginEntryType) {
        runCatching {
            LoginTaskFactory.createAuthTask(bindType)
        }.onSuccess { authTask ->
            activity?.fragmentManager?.beginTransaction()?.apply {
                    add(AuthFragment.newInstance(
                            authTask,
                            object : AuthFragment.AuthCallback {
                                override fun onAuthSuccess(unionToken: UnionToken) {
                                    XDLogger.i(
                                            "${bindType.getName()} Bind Success")
                                    // A successful token continues to the server call in
                                    // unionBind; onAuthError goes straight to the failure mapping.
                                    unionBind(activity, unionToken, bindType)
                                }

                                override fun onAuthError(exception: LoginException) {
                                    handleBindResultFailed(exception)
                                }
                            }),
                            "AuthFragment")
                    // On API 24 and above the fragment is added at once; older versions only
                    // schedule the commit. Both variants allow state loss, so adding after the
                    // state is saved does not throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        commitNowAllowingStateLoss()
                    } else {
                        commitAllowingStateLoss()
                    }
                    LoginLogger.getInstance().login2Authorize()
                }
        }.onFailure {
            onBindFailed(
                    XDGError(
                            4098,
                            it.message
                    )
            )
        }
    }

    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        // A null activity skips the bind without any callback.
        activity?.let {
            this.getOtpBindTask(bindType)
                    .process(activity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<BindStatusBean> {

                        // The Disposable is not kept, so the subscription lives until the Single
                        // terminates.
                        override fun onSubscribe(d: Disposable) {

                        }

                        // observeOn puts both outcomes on the main thread, so the callback runs
                        // there.
                        override fun onSuccess(t: BindStatusBean) {
                            handleBindResultSuccess(bindType, t)
                        }

                        override fun onError(e: Throwable) {
                            handleBindResultFailed(e)
                        }
                    })
        }
    }

    /**
     * Sends the auth token to the server. A loading toast is shown on subscribe and dismissed in
     * doFinally whether the request succeeds, fails or is disposed; results are observed on the
     * main thread.
     */
    internal fun unionBind(activity: Activity, unionToken: UnionToken, bindType: LoginEntryType) {
        AccountApiManager.unionBind(unionToken)
                .doOnSubscribe {
                    TDSToastManager.instance().showLoading(activity)
                }
                .doFinally {
                    TDSToastManager.instance().dismiss()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<BindStatusBean>() {
                    override fun onRequestSuccess(data: BindStatusBean) {
                        handleBindResultSuccess(bindType, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleBindResultFailed(networkError)
                    }
                })
    }

    /**
     * Adds the bound entry's lowercased name to the cached user's boundAccounts and saves the
     * user. Nothing changes when there is no current user, the list is null or empty, the name is
     * empty, or the name already matches an entry ignoring case. For example, a name of "Email"
     * with accounts ["tap"] stores ["tap", "email"].
     */
    private fun updateUserInfo(bindType: LoginEntryType) {
        GlobalUserStore.getCurrentXDUser()?.let { user ->
            user.boundAccounts?.takeIf { it.isNotEmpty() }?.let { accounts ->
                val name: String = bindType.type.takeIf { it != -100 }
                        ?.let { LoginEntriesHelper.getLoginEntryTypeByType(bindType.type) }
                        ?.getName()
                        .orEmpty()
                for (account in accounts) {
                    if (name.equals(account, ignoreCase = true)) {
                        // This return leaves updateUserInfo entirely, not just the loop.
                        return
                    }
                }

                if (name.isNotEmpty()) {
                    accounts.add(name.toLowerCase(Locale.US))
                    // The list is changed in place and then assigned back, so the save writes the
                    // updated list.
                    user.boundAccounts = accounts
                    GlobalUserStore.saveXDUser(user)
                }
            }
        }
    }

    /**
     * Returns false only after a 9999 failure has already been reported, so the caller just stops.
     */
    private fun validateBindType(bindType: LoginEntryType): Boolean {
        when (bindType) {
            LoginEntryType.GUEST -> {
                onBindFailed(
                        XDGError(
                                9999,
                                "Guest is not supported to bind."
                        )
                )
                return false
            }
            LoginEntryType.DEFAULT -> {
                onBindFailed(
                        XDGError(
                                9999,
                                "can't bind Default type."
                        )
                )
                return false
            }
            else -> {
                return true
            }
        }
    }

    private fun validateStatus(activity: Activity?): Boolean {
        // Network is checked first (4100), then a logged-in user (4098); only the first failing
        // check is reported.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            onBindFailed(
                    XDGError(
                            4100,
                            Res.getStringValue(
                                    activity,
                                    "tds_network_error_safe_retry"
                            )
                    )
            )
            return false
        }
        if (GlobalUserStore.getCurrentXDUser() == null) {
            onBindFailed(
                    XDGError(
                            4098,
                            "Please Login First."
                    )
            )
            return false
        }
        return true
    }

    /**
     * Each rejection reports through the callback and returns at once; an accepted bind reports
     * later and asynchronously.
     */
    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        if (!validateBindType(bindType)) return
        if (!validateStatus(activity)) return

        when {
            // PHONE in the CN region is not an OTP case and falls through to the unsupported
            // branch. For example, PHONE with isRegionTypeCN true reports 4098.
            LoginEntryType.EMAIL == bindType ||
                    (LoginEntryType.PHONE == bindType &&
                            !XDConfigManager.getInstance().isRegionTypeCN) -> {
                processOtpBind(activity, bindType)
            }
            LoginEntryType.TAP_TAP == bindType ||
                    LoginEntryType.STEAM == bindType ||
                    LoginEntryType.APPLE == bindType -> {
                processAuthBind(activity, bindType)
            }
            else -> {
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(
                        XDGError(
                                4098,
                                "Unsupported bind type: ${bindType.getName()}"
                        )
                )
            }
        }
    }
}
