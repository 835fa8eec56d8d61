/*
 * Binds a third-party or OTP account to the logged-in user and reports the outcome through an
 * optional callback. bindByType validates the type, then checks network and login, and then routes
 * the request. Email, and phone outside the CN region, go to an OTP dialog task. TapTap, Steam and
 * Apple go to an AuthFragment, whose token is then sent to the union bind API. Both routes end in
 * handleBindResultSuccess, which treats a false status as failure and records the new binding on
 * the stored user. Errors end in handleBindResultFailed, which maps throwables to XDGError codes.
 */
package com.xd.sdk.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.XDGBindResultCallback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * When callback is null, failures are still logged by onBindFailed, but successes leave no trace.
 */
class BindModel(private val callback: XDGBindResultCallback? = null) {

    /**
     * The type checks run before the network and login checks. For example, a GUEST request fails
     * with 62001 even while offline.
     */
    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        if (!validateBindType(bindType)) return

        if (!validateStatus(activity)) return

        // A PHONE request in a CN-region config matches neither branch below and ends in the else
        // branch with 62001.
        when {
            LoginEntryType.EMAIL == bindType ||
                    (LoginEntryType.PHONE == bindType && !XDConfigManager.getInstance().isRegionTypeCN) -> {
                // 邮箱绑定及非国内区域的手机绑定走OTP
                processOtpBind(activity, bindType)
            }
            LoginEntryType.TAP_TAP == bindType ||
                    LoginEntryType.STEAM == bindType ||
                    LoginEntryType.APPLE == bindType -> {
                // 3方绑定走Auth流程
                processAuthBind(activity, bindType)
            }
            else -> {
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(
                    XDGError(
                        62001,
                        "Unsupported bind type: ${bindType.getName()}"
                    )
                )
            }
        }
    }

    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        if (activity == null) return

        val task = getOtpBindTask(bindType)

        task.process(activity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BindStatusBean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onSuccess(t: BindStatusBean) {
                    handleBindResultSuccess(bindType, t)
                }

                override fun onError(e: Throwable) {
                    handleBindResultFailed(e)
                }
            })
    }

    /**
     * Only EMAIL and PHONE reach this method through bindByType, so the throw is not hit on that
     * path. The task's value type is fixed to BindStatusBean here and cast unchecked inside the
     * task.
     */
    private fun getOtpBindTask(type: LoginEntryType): OtpTask<BindStatusBean> {
        return when (type) {
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Binding)
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Binding)
            else -> throw IllegalArgumentException("Invalid Otp bind type.")
        }
    }

    /**
     * runCatching wraps only createAuthTask, so a type it rejects fails with 60001 carrying that
     * exception's message. The fragment is added without a container and is expected to drive the
     * auth flow itself.
     */
    private fun processAuthBind(activity: Activity?, type: LoginEntryType) {
        kotlin.runCatching {
            LoginTaskFactory.createAuthTask(type)
        }.onSuccess { authTask ->
            activity?.fragmentManager
                ?.beginTransaction()
                ?.let { transaction ->
                    transaction.add(
                        AuthFragment.newInstance(
                            authTask,
                            object : AuthFragment.AuthCallback {
                                // An auth success does not complete the bind yet. The token still
                                // has to be accepted by the union bind request.
                                override fun onAuthSuccess(unionToken: UnionToken) {
                                    XDLogger.i("${type.getName()} Bind Success")
                                    unionBind(activity, unionToken, type)
                                }

                                override fun onAuthError(exception: LoginException) {
                                    handleBindResultFailed(exception)
                                }
                            }
                        ),
                        "AuthFragment"
                    )
                    // On API 24 and above the commit runs synchronously; below that it is queued.
                    // Both variants tolerate state loss, so committing after the activity has
                    // saved its state does not throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        transaction.commitNowAllowingStateLoss()
                    } else {
                        transaction.commitAllowingStateLoss()
                    }
                    LoginLogger.getInstance().login2Authorize()
                }
        }.onFailure {
            onBindFailed(
                XDGError(
                    60001,
                    it.message
                )
            )
        }
    }

    /**
     * Loading is shown when the request is subscribed. doFinally dismisses it on success, on error
     * and on disposal alike.
     */
    private fun unionBind(activity: Activity?, token: UnionToken, bindType: LoginEntryType) {
        AccountApiManager.unionBind(token)
            .doOnSubscribe {
                activity?.showLoading()
            }
            .doFinally {
                LoadingManager.dismissLoading()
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
     * A successful response can still carry status false. That case becomes 60001, with a
     * formatted message naming the bound type.
     */
    private fun handleBindResultSuccess(
        type: LoginEntryType,
        bean: BindStatusBean
    ) {
        if (bean.isStatus) {
            // The user store is updated before the callback fires, so a caller reading the current
            // user inside onBindResult already sees the new binding.
            updateUserInfo(type)
            onBindSuccess()
        } else {
            onBindFailed(
                XDGError(
                    60001,
                    Res.getStringValue(
                        LifeUtil.getApp(),
                        "tds_bind_error_reason_format",
                        if (-100 != type.type) {
                            // The name is looked up again from the numeric type. A type of -100,
                            // or a failed lookup, inserts an empty string into the format.
                            LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName() ?: ""
                        } else {
                            ""
                        }
                    )
                )
            )
        }
    }

    /**
     * Cancellation is checked first, so a user cancel is reported as 60010 even while offline.
     * After that, lost connectivity takes precedence over whatever error arrived and yields 60040.
     */
    private fun handleBindResultFailed(e: Throwable) {
        val context = LifeUtil.getApp()
        if (e is LoginException.CancelException) {
            onBindFailed(
                XDGError(
                    60010,
                    Res.getStringValue(context, "tds_cancel_bind")
                )
            )
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            onBindFailed(
                XDGError(
                    60040,
                    Res.getStringValue(context, "tds_network_error_safe_retry")
                )
            )
        } else {
            // A NetworkError is converted by its own mapping. Any other throwable becomes 60001
            // with its message, which may be null.
            if (e is NetworkError) {
                onBindFailed(e.convert2XDGError())
            } else {
                onBindFailed(XDGError(60001, e.message))
            }
        }
    }

    /**
     * This runs only after type validation. Network is checked before login, so a logged-out user
     * who is offline gets 60040 rather than 60003.
     */
    private fun validateStatus(activity: Activity?): Boolean {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            onBindFailed(
                XDGError(
                    60040,
                    Res.getStringValue(activity, "tds_network_error_safe_retry")
                )
            )
            return false
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            onBindFailed(
                XDGError(
                    60003,
                    "Please Login First."
                )
            )
            return false
        }
        return true
    }

    /**
     * Returns false after reporting the failure, so the caller must stop without calling
     * onBindFailed again.
     */
    private fun validateBindType(type: LoginEntryType): Boolean {
        var result = true
        when (type) {
            LoginEntryType.DEFAULT -> {
                onBindFailed(
                    XDGError(
                        62001,
                        "can't bind Default type."
                    )
                )
                result = false
            }
            LoginEntryType.GUEST -> {
                onBindFailed(
                    XDGError(
                        62001,
                        "Guest is not supported to bind."
                    )
                )
                result = false
            }
            else -> {}
        }
        return result
    }

    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }

    /**
     * Every failure path funnels through here, so each one is logged at error level before the
     * callback runs.
     */
    private fun onBindFailed(e: XDGError) {
        XDLogger.e("onBindFailed: ${e.message}")
        callback?.onBindResult(false, e)
    }

    /**
     * Appends the bound type to the current user's boundAccounts list and persists the user. For
     * example, with the list holding "Steam" and the resolved name "TapTap", the list gains
     * "taptap". If the list already holds "TAPTAP", nothing changes.
     */
    private fun updateUserInfo(type: LoginEntryType) {
        val xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser()
        if (xdUser != null) {
            // A null or empty list becomes null here, so a user with no recorded bindings gets no
            // entry added at all.
            val boundAccounts = xdUser.boundAccounts.takeIf { !it.isNullOrEmpty() }
            if (boundAccounts != null) {
                val entryTypeName = if (-100 != type.type) {
                    LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName() ?: ""
                } else {
                    ""
                }
                // The lowercase name is added only when the name is absent in any letter case and
                // the name is not empty.
                if (boundAccounts.none { it.equals(entryTypeName, ignoreCase = true) }) {
                    if (entryTypeName.isNotEmpty()) {
                        boundAccounts.add(entryTypeName.lowercase(Locale.US))
                        // The list was changed in place. Assigning it back and saving writes the
                        // change into GlobalUserStore's stored user.
                        xdUser.boundAccounts = boundAccounts
                        GlobalUserStore.INSTANCE.saveXDUser(xdUser)
                    }
                }
            }
        }
    }

}
