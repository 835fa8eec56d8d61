/*
 * Runs a TapTap sign-in and exposes its outcome as an RxJava Single of UnionToken. In the CN
 * region it first sets the pre-approved flag and clears the web auth cookie. It then either shows
 * a confirm dialog, or registers a phone login callback that fetches an Ali one-key token through
 * the ISC service and passes the result to continueWebLogin. Outside the CN region it starts the
 * TapTap login directly. The emitter from authorize is kept in resultEmitter and read later by the
 * dialog and TapLoginHelper callbacks, which call releaseTapLogin to undo the registrations and
 * the flag.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Intent

import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.account.ui.TapTapSignInConfirmActivity
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess

import io.reactivex.Single
import io.reactivex.SingleEmitter

internal class TapTapPreApproveImpl : AuthTask {
    /**
     * Does nothing: in this class the login outcome arrives through the TapLoginHelper callback,
     * not through activity results.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Set on every subscription to the Single from authorize, so a new subscription replaces the
     * previous emitter; it stays null until the first subscription.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Single.create defers all of this work until subscription, and the block runs again for
        // each new subscriber.
        return Single.create<UnionToken> { emitter ->
            resultEmitter = emitter
            val activity = fragment.activity

            // Everything below runs only while the fragment is attached to an activity.
            if (activity != null) {
                if (XDConfigManager.getInstance().isRegionTypeCN) {
                    // Stays true until releaseTapLogin resets it.
                    LoginManager.getInstance().setPreApproved(true)
                    TapOneKeySignInHelper.clearTapWebAuthCookie()

                    // The confirm dialog is used when TapTap is installed or the Ali phone auth
                    // environment is unavailable; only the remaining case goes through the Ali
                    // path.
                    if (TapGameUtil.isTapTapInstalled(activity) || !isAliPhoneAuthEnvAvailable()) {
                        val dialogFragment =
                            TapTapSignInConfirmDialogFragment.newInstance(object :
                                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                                override fun onOneKeySignIn(permissionArray: Array<out String>) {
                                    // Starts the TapTap login with the permissions the user
                                    // approved in the dialog, not the configured list.
                                    startTapLogin(activity, permissionArray)
                                }

                                override fun onSignInCancel() {
                                    //用户没有同意
                                    resultEmitter?.safeOnError(LoginException.CancelException())
                                    releaseTapLogin()
                                }

                            })

                        // Guards against showing a dialog instance that is already attached.
                        if (!dialogFragment.isAdded) {
                            val manager = activity.fragmentManager
                            dialogFragment.show(
                                manager,
                                "TapTapSignInConfirmDialogFragment"
                            )
                        }

                        return@create
                    } else {
                        if (isAliPhoneAuthEnvAvailable()) {
                            TapPhoneLoginManager.getInstance()
                                .registerClientLoginCallback2 { permissionArray ->
                                    getAliPhoneAuthToken(activity, permissionArray)
                                }
                        }
                    }
                }

                // Reached outside the CN region, or in CN when TapTap is missing and the Ali
                // environment is available.
                startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
            }
        }
    }

    /**
     * Joins the token's scopes with commas. For example, scopes {"a","b"} give "a,b": index 0
     * differs from size-1 = 1, so a comma follows, while index 1 equals it. A null token or an
     * empty or null scope set yields an empty string.
     */
    private fun convertTapAccessToken(accessToken: AccessToken?): String {
        val builder = StringBuilder()
        if (accessToken != null && accessToken.scopeSet?.isNotEmpty() == true) {
            val iterator = accessToken.scopeSet.iterator()
            var index = 0
            while (iterator.hasNext()) {
                val scope = iterator.next()
                builder.append(scope)
                if (index++ != accessToken.scopeSet.size - 1) {
                    builder.append(",")
                }
            }
        }
        return builder.toString()
    }

    /**
     * Each handler first checks whether the subscriber is gone, then emits at most once, then
     * releases the login state.
     */
    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(tapAccessToken: AccessToken?) {
                // Once the subscriber is disposed, nothing is emitted, but releaseTapLogin still
                // runs from this callback.
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // Packs the TapTap entry type, kid, mac_key and the comma-joined scopes into the
                // token.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        tapAccessToken?.kid,
                        tapAccessToken?.mac_key,
                        convertTapAccessToken(tapAccessToken),
                    ),
                )
                releaseTapLogin()
            }

            override fun onLoginError(accountGlobalError: AccountGlobalError?) {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }

                // A null error becomes the message "unknown error".
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        accountGlobalError?.toJsonString() ?: "unknown error"
                    )
                )

                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                resultEmitter?.safeOnError(LoginException.CancelException())
                releaseTapLogin()
            }
        }
    }

    /**
     * Any IscException from looking up or calling the service is logged and treated as
     * unavailable.
     */
    private fun isAliPhoneAuthEnvAvailable(): Boolean {
        try {
            val service =
                IscServiceManager.service("XDThirdLoginCN")
            return service.method("isEnvAvailable").call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
        }
        return false
    }

    /**
     * Asks the ISC service for an Ali one-key token, and every outcome ends in continueWebLogin.
     * If the call throws, the error message is passed as extras with no token and no switch type,
     * which leads to the confirm-activity branch.
     */
    private fun getAliPhoneAuthToken(activity: Activity, permissions: Array<String>) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn").call(
                    activity,
                    permissions,
                    object : IGetOneKeySignInTokenCallback {
                        override fun onLoginCancel() {
                            // Cancels through the phone login callback instead of emitting on
                            // resultEmitter directly.
                            TapPhoneLoginManager.getInstance().getPhoneLoginCallback2()
                                ?.cancelLogin()
                        }

                        override fun onTokenResult(
                            token: String?,
                            extras: String?,
                            permissionsArray: Array<String>?
                        ) {
                            // Forwards the permissions this method received rather than
                            // permissionsArray.
                            continueWebLogin(activity, token, null, extras, permissions)
                        }

                        override fun onLoginSwitch(switchType: SwitchType) {
                            continueWebLogin(activity, null, switchType, null, null)
                        }
                    })
        } catch (e: IscException) {
            val msg = "get ali phone auth token error: $e"
            XDLogger.w(msg)
            continueWebLogin(activity, null, null, msg, null)
        }
    }

    /**
     * Picks one of three routes. A non-empty token continues the web login with that token, and
     * takes precedence over any switch type. With no token and no switch type, the confirm
     * activity is shown. Otherwise the login continues with the switch type.
     */
    private fun continueWebLogin(
        activity: Activity,
        token: String?,
        switchType: SwitchType?,
        extras: String?,
        permissions: Array<String>?
    ) {
        // The token is printed only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i(
                "onTokenResult: $token, onLoginSwitch: $switchType, extras: $extras, permissions: ${
                    permissions?.contentToString()
                }"
            )
        }

        if (!token.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().getPhoneLoginCallback2()?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                // A null permission array is spread as an empty one.
                it.continueWebLogin(token, switchType?.type, *(permissions ?: arrayOf()))
            }

            return
        }

        if (switchType == null) {
            // The listener is registered before the confirm activity starts, and each of its two
            // callbacks removes it after acting.
            TapSignInConfirmManager.getInstance()
                .registerSignInConfirmListener(object :
                    TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                    override fun onOneKeySignIn(permissionArray: Array<out String>) {
                        val callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2()
                        callback?.let {
                            LoginLogger.getInstance().continueTapTapWebLoginPage(
                                "sso_fail", extras
                            )
                            // The login continues without a token, using the permissions chosen in
                            // the confirm activity, and is logged as "sso_fail".
                            it.continueWebLogin(null, null, *permissionArray)
                        }
                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }

                    override fun onSignInCancel() {
                        val callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2()
                        callback?.cancelLogin()

                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }
                })
            activity.startActivity(Intent(activity, TapTapSignInConfirmActivity::class.java))

            return
        }

        TapPhoneLoginManager.getInstance().getPhoneLoginCallback2()?.let {
            // 阿里云上报
            val stage = when (switchType) {
                is SwitchType.Switch2Phone -> "sso_phone"
                is SwitchType.Switch2Email -> "sso_email"
                else -> "sso_fail"
            }
            LoginLogger.getInstance().continueTapTapWebLoginPage(stage, extras)

            it.continueWebLogin(null, switchType.type, *(permissions ?: arrayOf()))
        }
    }

    private fun startTapLogin(activity: Activity, permissionArray: Array<out String>) {
        // A fresh callback is registered before the login starts, so the result of this start has
        // a receiver.
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
        TapLoginHelper.startTapLogin(activity, *permissionArray)
    }

    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }
}
