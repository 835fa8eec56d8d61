// Stand-in for the maker's login SDK (v4) login call. It checks that the SDK was initialised, then
// runs the authorization round trip (the installed app, else the web page) and reports what comes
// back through the caller's callback; a success becomes the current account.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.AuthListener
import com.taptap.sdk.kit.internal.AuthRequest
import com.taptap.sdk.kit.internal.AuthToken
import com.taptap.sdk.kit.internal.TapAppClient
import com.taptap.sdk.kit.internal.TapAuthorization
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.impl.data.model.LoginTypes

object TapTapFirstPartyLogin {

    private const val WEB_AUTHORIZE_CN = "https://www.taptap.cn/authorize"
    private const val WEB_AUTHORIZE_GLOBAL = "https://www.taptap.io/authorize"

    @JvmStatic
    fun login(
        permissions: Array<out String>,
        activity: Activity,
        options: TapFirstPartyLoginOptions,
        callback: TapTapCallback<TapTapAccount>,
    ) {
        val sdkOptions = TapTapSdk.options
            ?: return callback.onFail(TapTapException("the SDK is not initialised"))
        val cn = sdkOptions.region == 0
        val extras = linkedMapOf("pre_approved" to options.isPreApproved.toString())
        options.phoneVerifyToken?.let { extras["phone_verify_token"] = it }
        options.preferLoginType?.let { extras["prefer_login_type"] = it }
        val request = AuthRequest(
            sdkOptions.clientId,
            cn,
            if (cn) WEB_AUTHORIZE_CN else WEB_AUTHORIZE_GLOBAL,
            permissions.toList(),
            extras,
        )
        TapAuthorization.start(activity, request, object : AuthListener {
            override fun onAuthorized(token: AuthToken) {
                val account = TapTapAccount(
                    AccessToken(token.kid, token.accessToken, token.macKey, token.tokenType, token.scopes)
                )
                TapTapLogin.onLoggedIn(account)
                callback.onSuccess(account)
            }

            override fun onCancel() = callback.onCancel()

            override fun onError(message: String) = callback.onFail(TapTapException(message))
        })
    }

    @JvmStatic
    fun getLoginType(activity: Activity): LoginTypes {
        val cn = TapTapSdk.options?.region?.let { it == 0 } ?: true
        return if (TapAppClient.installedPackage(activity, cn) != null) LoginTypes.CLIENT else LoginTypes.WEB
    }
}
