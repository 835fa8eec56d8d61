/*
 * Shows TapTapSignInConfirmDialogFragment before logging in. It applies to isRegionTypeCN setups
 * where post-auth is disabled but the one-key sign-in path of AliPhoneAuthFeature can't run.
 * Confirming starts a login with the dialog's permissions and isPreApproved set. Cancelling sends
 * LoginResult.Cancel to the context callback.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import com.xd.sdk.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions

class PreApproveDialogAuthFeature : IAuthFeature {
    override fun canHandle(authContext: AuthContext): Boolean {
        // Complements AliPhoneAuthFeature's canHandle. For example, post-auth off, web login on
        // and the environment unavailable gives true. Post-auth on always gives false, which
        // leaves the login to NormalAuthFeature.
        return if (XDConfigManager.getInstance().isRegionTypeCN) {
            // 不允许直接授权，符合阿里一键登录条件，但是不能开启
            !IAuthFeature.isTapTapPostAuthEnable() && (
                    // webLogin 环境不支持 || 或者 阿里一键登录不满足 = true
                    !TapSDKWrapper.isWebLogin(authContext.activity) || !IAuthFeature.isAliPhoneAuthEnvAvailable()
                    )
        } else false
    }

    override fun execute(authContext: AuthContext) {
        val dialogFragment = TapTapSignInConfirmDialogFragment.newInstance(
            object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {

                override fun onOneKeySignIn(permissionArray: Array<String>) {
                    //点击【一键登录】时
                    TapSDKWrapper.login(
                        authContext.activity,
                        permissionArray,
                        LoginOptions(isPreApproved = true),
                        authContext.callback
                    )
                }

                override fun onSignInCancel() {
                    // 取消登录
                    authContext.callback.onLoginResult(LoginResult.Cancel)
                }
            })
        // The dialog is shown on the activity's fragmentManager under a fixed tag, only if it is
        // not already added.
        if (!dialogFragment.isAdded) {
            dialogFragment.show(authContext.activity.fragmentManager, "TapTapSignInConfirmDialogFragment")
        }
    }
}
