/*
 * Wraps the account service interface in a singleton that turns request objects into JSON bodies
 * and replaces null header maps with empty ones. Most methods return the service call unchanged.
 * Union login also routes errors through a network-error transformer that logs them by business
 * code. On success it logs the login and stores the returned access token before emitting it
 * again.
 */
package com.xd.sdk.account.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.service.AccountApi
import com.xd.sdk.account.v2.domain.model.OtpReqParam
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.transformer.RxNetworkErrorTransformer
import com.xd.sdk.core.utils.GsonUtils

import io.reactivex.Single

object AccountApiManager {

    /**
     * Built on first use under a lock, so callers on any thread share one service instance.
     */
    private val accountApi: AccountApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(AccountApi::class.java)
    }

    /**
     * Used by every method whose service call takes a raw body rather than a typed object.
     */
    private fun parseObj2RequestBody(obj: Any): RequestBody {
        return GsonUtils.obj2Json(obj).toRequestBody(
            "application/json".toMediaType()
        )
    }

    fun applyCode(scope: String) = accountApi.applyCode(mapOf("scope" to scope))

    fun cancelDeleteAccount() = accountApi.cancelDeleteAccount()

    fun getAreaCodeInfos() = accountApi.getAreaCodeInfos()

    fun getUserInfo() = accountApi.getUserInfo()

    fun refreshToken() = accountApi.refreshToken()

    fun sendVerificationCode(
        reqParam: OtpReqParam,
        headers: Map<String, String>?
    ) = accountApi.sendVerificationCode(
        parseObj2RequestBody(reqParam),
        headers ?: mapOf()
    )

    fun sendVerificationCode4Unbind(
        reqParam: OtpReqParam,
        headers: Map<String, String>?
    ) = accountApi.sendVerificationCode4Unbind(
        parseObj2RequestBody(reqParam),
        headers ?: mapOf()
    )

    fun unbind(unbindTypeBean: UnbindTypeBean) = accountApi.unbind(unbindTypeBean)

    fun unionBind(
        unionToken: UnionToken
    ) = accountApi.unionBind(parseObj2RequestBody(unionToken))

    fun unionLogin(
        loginToken: UnionToken
    ) = accountApi.unionLogin(
        parseObj2RequestBody(loginToken),
        LoginLogger.getInstance().eventSessionId
    ).compose(object : RxNetworkErrorTransformer<XDAccessToken>() {
        override fun handleNetworkError(networkError: NetworkError) {
            when (networkError.bizCode) {
                // Each of these codes is logged as a risk event and then, after the when, as a
                // pre-login failure.
                40101, 42900, 40107, 40108, 40109 -> {
                    // These codes are reported as a risk event before the failure is logged
                    LoginLogger.getInstance().loginRiskSuccess(networkError.detailMsg.run {
                        // An empty or null detail message makes takeIf yield null, so the risk
                        // event gets the error message instead.
                        takeIf { !isNullOrEmpty() } ?: networkError.errorMsg
                    })
                }

                else -> {
                    LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
                    // Returning here keeps other codes from reaching the shared failure log below,
                    // so each is logged once.
                    return
                }
            }
            LoginLogger.getInstance().loginPreLoginFailed(networkError.detailMsg)
        }
    }).flatMap {
        LoginLogger.getInstance().loginPreLoginSuccess()
        GlobalUserStore.INSTANCE.saveAccessToken(it)
        Single.just(it)
    }

}
