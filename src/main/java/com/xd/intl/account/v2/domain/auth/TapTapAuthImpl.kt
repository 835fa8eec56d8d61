/*
 * Runs a TapTap sign-in as an AuthTask. authorize wraps the flow in an RxJava Single, keeps its
 * emitter in a field, registers a result callback with TapLoginHelper, and starts the login with
 * the configured permissions. In the CN region, when the "XDThirdLoginCN" ISC service reports its
 * environment available, a client login callback is also registered. That callback sends TapTap's
 * phone login through a one-key sign-in first, and every outcome is handed back to the phone login
 * callback via continueWebLogin. Success, cancel and error each complete the stored emitter unless
 * it is disposed, then release every registration and reset the pre-approved flag.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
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
import com.xd.intl.account.utils.TapOneKeySignInHelper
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

import java.util.Arrays

internal class TapTapAuthImpl : AuthTask {

    /**
     * Set on each authorize call and read by the result callbacks, so a later authorize replaces
     * the emitter of an earlier one.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    /**
     * 清除taptap的cookie
     */
    private fun clearTapWebAuthCookie(context: Context) {
        // The cookie is cleared only when both hold: the region is CN and the TapTap app is not
        // installed; otherwise nothing happens.
        if (XDConfigManager.getInstance().isRegionTypeCN() && !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    /**
     * 阿里SDK拉起页面以及等待用户行为后续行为通知
     */
    private fun startAliAuthFallbackLogin(
        activity: Activity,
        permissions: Array<out String>?
    ) {
        // onTokenResult forwards the permissions captured when this method was called, not the
        // permissionsArray it receives.
        val callback = object : IGetOneKeySignInTokenCallback {
            override fun onTokenResult(
                token: String?,
                extras: String?,
                permissionsArray: Array<out String>?
            ) {
                continueWebLogin(token, null, extras, permissions)
            }

            override fun onLoginSwitch(type: SwitchType) {
                // A switch request carries no token, so continueWebLogin takes the empty-token
                // branch and logs "sso_phone" or "sso_email".
                continueWebLogin(null, type, null, null)
            }

            override fun onLoginCancel() {
                TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
            }
        }
        try {
            // The one-key sign-in is reached by service and method name, and a failure to resolve
            // or invoke it surfaces as IscException.
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, callback)
        } catch (e: IscException) {
            "get ali phone auth token error: $e".also {
                XDLogger.w(it)
                // The error text is passed as extras with no token and no switch type, so the web
                // login resumes and is logged as "sso_fail".
                continueWebLogin(null, null, it, null)
            }
        }
    }

    /**
     * 阿里SDK通知taptap上层sdk后续流程
     */
    private fun continueWebLogin(
        token: String?,
        switchTyp: SwitchType?,
        extras: String?,
        permissions: Array<out String>?
    ) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("onTokenResult: $token, onLoginSwitch: $switchTyp, extras: $extras, permissions: ${permissions?.let { Arrays.toString(it) }}")
        }
        // A null token and an empty token both count as failure. For example, token "" with
        // Switch2Email logs "sso_email" and calls continueWebLogin(null, type, perms).
        if (token.isNullOrEmpty()) {
            // If no phoneLoginCallback2 is registered, neither branch logs or continues anything.
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let { callback ->
                val logMessageId = when (switchTyp) {
                    is SwitchType.Switch2Phone -> "sso_phone"
                    is SwitchType.Switch2Email -> "sso_email"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(logMessageId, extras)
                // Null permissions become an empty vararg, so the callback always receives an
                // array.
                callback.continueWebLogin(null, switchTyp?.type, *(permissions ?: emptyArray()))
            }
        } else {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let { callback ->
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                callback.continueWebLogin(token, switchTyp?.type, *(permissions ?: emptyArray()))
            }
        }
    }

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(tapAccessToken: AccessToken?) {
                // The token is delivered only if an emitter exists and is not yet disposed, but
                // releaseTapLogin runs in every case.
                resultEmitter?.let { emitter ->
                    if (emitter.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return@let
                    }
                    // kid and mac_key are null when the access token is null, and the scope string
                    // then comes back empty.
                    safeOnSuccess(
                        emitter,
                        TapUnionToken(
                            LoginEntryType.TAP_TAP.type,
                            tapAccessToken?.kid,
                            tapAccessToken?.mac_key,
                            convertTapAccessToken(tapAccessToken)
                        )
                    )
                }
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                resultEmitter?.let { emitter ->
                    if (emitter.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return@let
                    }
                    // A user cancel reaches subscribers as CancelException, not as a success.
                    safeOnError(emitter, LoginException.CancelException())
                }
                releaseTapLogin()
            }

            override fun onLoginError(error: AccountGlobalError?) {
                resultEmitter?.let { emitter ->
                    if (emitter.isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return@let
                    }
                    // The error is carried as its JSON text, or as "unknown error" when TapTap
                    // passes null.
                    safeOnError(emitter, LoginException.ThirdPartyAuthException(error?.toJsonString() ?: "unknown error"))
                }
                releaseTapLogin()
            }
        }
    }

    /**
     * 注册阿里SDK解析结果回调，失败则降级tap web登陆
     */
    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        // 目前只有大陆支持阿里一键登陆
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        try {
            // If the service reports the environment as unavailable, no client callback is
            // registered and TapTap's phone login never reaches the one-key path.
            if (!IscServiceManager.service("XDThirdLoginCN")
                    .method("isEnvAvailable").call<Boolean>()
            ) {
                return
            }
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
            return
        }

        // The callback gets its permissions from TapPhoneLoginManager and starts the one-key
        // sign-in on the activity captured at authorize time.
        TapPhoneLoginManager.getInstance().registerClientLoginCallback2 {
            startAliAuthFallbackLogin(activity, it)

        }
    }

    /**
     * Joins the scopes with commas and no trailing separator, in set iteration order. For example,
     * {"a","b"} gives "a,b", while a null token or a null or empty scopeSet gives "".
     */
    private fun convertTapAccessToken(tapAccessToken: AccessToken?): String {
        val builder = StringBuilder()
        builder.apply {
            tapAccessToken?.apply {
                scopeSet?.let {
                    if (it.isEmpty()) {
                        null
                    } else {
                        it
                    }
                }?.apply {
                    forEachIndexed { index, it ->
                        append(it)
                        // Compares the index to size - 1 so that no comma follows the last scope.
                        if (index != tapAccessToken.scopeSet.size - 1) {
                            append(",")
                        }
                    }
                }
            }
        }
        return builder.toString()
    }

    /**
     * Undoes what authorize set up and runs after each terminal outcome, so stale callbacks are
     * not left attached.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().isPreApproved = false
    }

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create<UnionToken> { s ->
            resultEmitter = s
            // Reset before starting, the same way releaseTapLogin resets it after completion.
            LoginManager.getInstance().isPreApproved = false

            // With no activity attached to the fragment, none of the setup steps run.
            fragment.activity?.apply {
                // The fallback callback and the cookie clearing are done before the result
                // callback is registered and the login starts, so both are in place when the
                // TapTap flow begins.
                registerAliAuthFallbackLoginCallback(this)
                clearTapWebAuthCookie(this)
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                val permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList()
                TapLoginHelper.startTapLogin(this, *permissions)
            }
        }
    }

    /**
     * Results arrive through the TapLoginHelper callbacks rather than through activity results.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }

}
