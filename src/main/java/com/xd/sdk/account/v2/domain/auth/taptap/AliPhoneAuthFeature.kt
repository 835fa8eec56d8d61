/*
 * Starts a one-key sign-in through the ISC service XDThirdLoginCN, then completes the login with
 * TapSDKWrapper.login. execute calls getAliPhoneAuthToken, which invokes the service's
 * startAliOneKeySignIn with the context's activity, its permissions and a callback object. That
 * callback sends a token result to handleTokenResult and handles a login switch or a cancel on its
 * own. The branches end either in a TapSDKWrapper.login call carrying authContext.callback or in a
 * Cancel result sent to that callback. Sign-in outcomes are recorded through LoginLogger with
 * labels such as sso_success and sso_fail.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback
import com.xd.sdk.account.callback.SwitchType
import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class AliPhoneAuthFeature : IAuthFeature {

    /**
     * The service lookup and the call both sit inside the try. An IscException raised by either is
     * logged as sso_fail, and the code falls back to a plain login with default LoginOptions.
     */
    private fun getAliPhoneAuthToken(authContext: AuthContext) {
        try {
            val authMethod =
                IscServiceManager.getService("XDThirdLoginCN").getMethod("startAliOneKeySignIn")
            authMethod.call(
                authContext.activity,
                authContext.permissions,object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(
                        token: String?,
                        extras: String?,
                        permissions: Array<String>?
                    ) {
                        handleTokenResult(authContext, token, extras, permissions)
                    }

                    // Records sso_email or sso_phone for the chosen switch. It then restarts the
                    // login with the original permissions and preferLoginType taken from
                    // switchType.type.
                    override fun onLoginSwitch(switchType: SwitchType) {
                        LoginLogger.getInstance().continueTapTapWebLoginPage(when (switchType) {
                            is SwitchType.Switch2Email -> "sso_email"
                            is SwitchType.Switch2Phone -> "sso_phone"
                        },null)
                        // 切换至TAP登录
                        TapSDKWrapper.login(
                            authContext.activity,
                            authContext.permissions,
                            LoginOptions(preferLoginType = switchType.type),
                            authContext.callback
                        )
                    }

                    override fun onLoginCancel() {
                        // 取消登录
                        authContext.callback.onLoginResult(LoginResult.Cancel)
                    }

                }
            )
        } catch (e: IscException) {
            val errorMsg = "get ali phone auth token error: $e"
            XDLogger.w(errorMsg)
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail",errorMsg)
            // 切换至TAP登录
            TapSDKWrapper.login(
                authContext.activity,
                authContext.permissions,
                LoginOptions(),
                authContext.callback
            )
        }
    }

    private fun handleTokenResult(
        authContext: AuthContext,
        token: String?,
        extras: String?,
        permissions: Array<String>?
    ) {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i("onTokenResult: $token, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // A null or empty token counts as failure. With post-auth disabled, the user must confirm
        // in TapTapSignInConfirmDialogFragment first. With post-auth enabled, the login starts at
        // once, using the callback's permissions or the context's permissions when those are null.
        if (token.isNullOrEmpty()) {
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_fail",extras)
            //  path 1: 不允直接授权，弹框提示用户
            if (!IAuthFeature.isTapTapPostAuthEnable()) {
                val dialogFragment = TapTapSignInConfirmDialogFragment.newInstance(
                    object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {

                        // The permissions chosen in the dialog replace the context's, and the
                        // login is marked isPreApproved.
                        override fun onOneKeySignIn(permissionArray: Array<String>) {
                            //点击【一键登录】时
                            TapSDKWrapper.login(
                                authContext.activity,
                                permissionArray,
                                LoginOptions(
                                    isPreApproved = true
                                ),
                                authContext.callback
                            )
                        }

                        override fun onSignInCancel() {
                            // 取消登录
                            authContext.callback.onLoginResult(LoginResult.Cancel)
                        }
                    })
                if (!dialogFragment.isAdded) {
                    dialogFragment.show(authContext.activity.fragmentManager, "TapTapSignInConfirmDialogFragment")
                }
            } else {
                // 切换至TAP登录
                TapSDKWrapper.login(
                    authContext.activity,
                    permissions ?: authContext.permissions,
                    LoginOptions(),
                    authContext.callback
                )
            }
        } else {
            // The token and the negation of isTapTapPostAuthEnable are passed as the first two
            // LoginOptions constructor arguments. For example, with post-auth disabled the login
            // receives true and the token.
            LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success",extras)
            TapSDKWrapper.login(
                authContext.activity,
                permissions ?: authContext.permissions,
                LoginOptions(!IAuthFeature.isTapTapPostAuthEnable(), token),
                authContext.callback
            )
        }
    }

    /**
     * All three checks must pass. Because && short-circuits, the ISC availability call runs only
     * after the region and web-login checks succeed. For example, web login on but isEnvAvailable
     * false gives false, and TapTapAuthImpl moves on to the next feature.
     */
    override fun canHandle(authContext: AuthContext): Boolean {
        return XDConfigManager.getInstance().isRegionTypeCN
                && TapSDKWrapper.isWebLogin(authContext.activity)
                && IAuthFeature.isAliPhoneAuthEnvAvailable()
    }

    override fun execute(authContext: AuthContext) {
        getAliPhoneAuthToken(authContext)
    }
}
