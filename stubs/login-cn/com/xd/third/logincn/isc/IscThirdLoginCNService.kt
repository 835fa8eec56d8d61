// Stand-in for the maker's CN log-in module (ISC service "XDThirdLoginCN"), which the first commit
// lacks: XDCommonCore loads it by class name when the manifest's ThirdLoginCN loader flag is on.
package com.xd.third.logincn.isc

import android.app.Activity
import android.app.Fragment
import android.content.Context
import androidx.annotation.Keep
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.xd.sdk.account.base.ISignInTask
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.sdk.account.callback.IGetOneKeySignInTokenCallback
import com.xd.sdk.account.callback.SwitchType
import com.xd.sdk.account.impl.PhoneVerificationCodeSignInImpl
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.log.XDLogger

/**
 * CN login module: phone log-in by SMS code, and the carrier one-key log-in (Aliyun number
 * authentication) that the TapTap log-in tries first.
 */
@IscService("XDThirdLoginCN")
@Keep
object IscThirdLoginCNService {
    private const val TIMEOUT_MS = 5000

    private var authHelper: PhoneNumberAuthHelper? = null

    private var envAvailable = false

    private var hasPrefetchNumber = false

    @IscMethod("init")
    @JvmStatic
    fun init(context: Context, initParams: InitParams) {
        val secret = XDConfigManager.getInstance().xdConfig?.aliyunConfig?.phoneAuthTokenAndroid
        if (secret.isNullOrEmpty()) {
            XDLogger.w("one-key sign in off: no aliyun phone_auth_token_android in the config")
            return
        }
        val helper = PhoneNumberAuthHelper.getInstance(context, object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                envAvailable = TokenRet.fromJson(ret)?.code == ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS
            }

            override fun onTokenFailed(ret: String) {
                XDLogger.w("one-key sign in environment not available: $ret")
                envAvailable = false
            }
        })
        helper.setAuthSDKInfo(secret)
        helper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
        if (envAvailable) {
            // Prefetching the number makes the authorization page show at once.
            helper.accelerateLoginPage(TIMEOUT_MS, object : PreLoginResultListener {
                override fun onTokenSuccess(vendor: String) {
                    hasPrefetchNumber = true
                }

                override fun onTokenFailed(vendor: String, ret: String) {
                    hasPrefetchNumber = false
                }
            })
        }
        authHelper = helper
    }

    @IscMethod("getPhoneVerificationCodeSignInImpl")
    @JvmStatic
    fun getPhoneVerificationCodeSignInImpl(fragment: Fragment, stub: AuthorizationSaveThirdTokenStub): ISignInTask {
        return PhoneVerificationCodeSignInImpl(fragment, stub)
    }

    @IscMethod("isEnvAvailable")
    @JvmStatic
    fun isEnvAvailable(): Boolean = envAvailable

    @IscMethod("isHasPrefetchNumber")
    @JvmStatic
    fun isHasPrefetchNumber(): Boolean = hasPrefetchNumber

    /**
     * Shows the carrier's authorization page; its token (with the result's JSON as extras), the
     * player's cancel or switch to another method goes to the callback.
     */
    @IscMethod("startAliOneKeySignIn")
    @JvmStatic
    fun startAliOneKeySignIn(activity: Activity, permissions: Array<String>, callback: IGetOneKeySignInTokenCallback) {
        val helper = authHelper
        if (helper == null) {
            callback.onTokenResult(null, "one-key sign in not initialized", permissions)
            return
        }
        helper.setAuthListener(object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                val tokenRet = TokenRet.fromJson(ret)
                if (tokenRet?.code == ResultCode.CODE_SUCCESS) {
                    helper.quitLoginPage()
                    callback.onTokenResult(tokenRet.token, ret, permissions)
                }
            }

            override fun onTokenFailed(ret: String) {
                when (TokenRet.fromJson(ret)?.code) {
                    ResultCode.CODE_ERROR_USER_CANCEL -> callback.onLoginCancel()
                    ResultCode.CODE_ERROR_USER_SWITCH -> {
                        helper.quitLoginPage()
                        callback.onLoginSwitch(SwitchType.Switch2Phone())
                    }
                    else -> {
                        helper.quitLoginPage()
                        callback.onTokenResult(null, ret, permissions)
                    }
                }
            }
        })
        helper.getLoginToken(activity, TIMEOUT_MS)
    }
}
