/*
 * Wraps the account HTTP service in a singleton whose methods mostly forward each call and return
 * its Single unchanged. The service is created once, on first use, from the account host setting.
 * Object parameters for the verification-code and union calls are turned into JSON request bodies
 * first. unionLogin adds more: it logs failures by business code, then logs success and saves the
 * returned access token before passing it on.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.service.AccountApi
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.transformer.RxNetworkErrorTransformer
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.GsonUtils

import io.reactivex.Single

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object AccountApiManager {
    /**
     * The synchronized lazy delegate builds the service on first access and only once, even if
     * several threads call at the same time.
     */
    private val _accountApiDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ServiceCreator.makeServices(BuildConfig.HOST_API_ACCOUNT, AccountApi::class.java)
    }

    private val _accountApi: AccountApi by _accountApiDelegate

    /**
     * Serializes any object to JSON with GsonUtils and wraps the text in a request body typed
     * application/json.
     */
    private fun parseObj2RequestBody(obj: Any): RequestBody {
        return GsonUtils.obj2Json(obj).toRequestBody("application/json".toMediaTypeOrNull())
    }

    fun applyCode(scope: String): Single<WebSessionCode> {
        return _accountApi.applyCode(mapOf("scope" to scope))
    }

    fun cancelDeleteAccount(): Single<Boolean> {
        return _accountApi.cancelDeleteAccount()
    }

    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>> {
        return _accountApi.getAreaCodeInfos()
    }

    fun getTapSessionToken(): Single<TapSessionToken> {
        return _accountApi.getTapSessionToken()
    }

    fun getUserInfo(): Single<XDGUser> {
        return _accountApi.getUserInfo()
    }

    fun refreshToken(): Single<RefreshToken> {
        return _accountApi.refreshToken()
    }

    fun sendVerificationCode(reqParam: OtpReqParam, headers: Map<String, String>?): Single<CodeSendResult> {
        // A null headers map becomes an empty map, so the service always receives a non-null map.
        return _accountApi.sendVerificationCode(parseObj2RequestBody(reqParam), headers ?: emptyMap())
    }

    fun sendVerificationCode4Unbind(reqParam: OtpReqParam, headers: Map<String, String>?): Single<CodeSendResult> {
        // Same null-to-empty handling of headers as sendVerificationCode.
        return _accountApi.sendVerificationCode4Unbind(parseObj2RequestBody(reqParam), headers ?: emptyMap())
    }

    fun unbind(unbindTypeBean: UnbindTypeBean): Single<BindStatusBean> {
        // Unlike the union calls, the bean is passed to the service as it is, not through
        // parseObj2RequestBody.
        return _accountApi.unbind(unbindTypeBean)
    }

    fun unionBind(unionToken: UnionToken): Single<BindStatusBean> {
        return _accountApi.unionBind(parseObj2RequestBody(unionToken))
    }

    fun unionLogin(loginToken: UnionToken): Single<XDAccessToken> {
        // The logger's current event session id is sent along with the JSON login body.
        return _accountApi.unionLogin(parseObj2RequestBody(loginToken), LoginLogger.getInstance().eventSessionId)
            .compose(object : RxNetworkErrorTransformer<XDAccessToken>() {
                override fun handleNetworkError(networkError: NetworkError) {
                    // Every business code logs a pre-login failure with the detail message; the
                    // five listed codes first log a risk event as well.
                    when (networkError.bizCode) {
                        // these codes are also reported as a risk event, with the detail message or else the error message
                        40101,
                        42900,
                        40107,
                        40108,
                        40109 -> {
                            // If detailMsg is null or "", the risk event falls back to errorMsg.
                            LoginLogger.getInstance().loginRiskSuccess(
                                networkError.detailMsg?.takeIf { it.isNotEmpty() } ?: networkError.errorMsg
                            )
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                        else -> {
                            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                        }
                    }
                }
            }).flatMap {
                // Runs only on success: it logs, stores the token in GlobalUserStore, then
                // re-emits it unchanged, so subscribers get it after it is saved.
                LoginLogger.getInstance().loginPreLoginSuccess()
                GlobalUserStore.saveAccessToken(it)
                Single.just(it)
            }
    }
}
