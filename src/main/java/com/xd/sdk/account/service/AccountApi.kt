/*
 * Declares the Retrofit endpoints for account info, login, bind and unbind, token refresh,
 * verification codes and cancelling account deletion. Each method returns an RxJava Single that
 * emits one converted response body or an error. Verification-code methods take a prebuilt
 * RequestBody plus a HeaderMap, whose entries are added as request headers; Retrofit rejects null
 * keys or values in that map. The paths begin with "/", so Retrofit resolves them against the host
 * of the base URL.
 */
package com.xd.sdk.account.service

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

import okhttp3.RequestBody

import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.bean.CodeSendResult
import com.xd.sdk.account.bean.UnbindTypeBean
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.account.v2.bean.WebSessionCode
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser

import io.reactivex.Single

/**
 * With the RxJava call adapter, no request is sent until the Single is subscribed, and each
 * subscription sends its own request.
 */
interface AccountApi {

    /**
     * Takes no parameters, so the user this returns is decided by the request's setup outside this
     * declaration.
     */
    @GET("/api/account/v2/info")
    fun getUserInfo(): Single<XDGUser>

    /**
     * The map is serialized as the JSON body by the configured converter, and its values are
     * allowed to be null.
     */
    @POST("/api/account/v1/apply/code")
    fun applyCode(@Body scanCode: Map<String, String?>): Single<WebSessionCode>

    /**
     * Returns the region list used for SMS login as a single emitted List.
     */
    @GET("/api/login/v1/sms/regions")
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>>

    /**
     * 发送认证码
     * @param request 请求体
     * @return Single<CodeSendResult>
     */
    @POST("/api/login/v1/verification/code/send")
    fun sendVerificationCode(
        @Body request: RequestBody,
        @HeaderMap params: Map<String, String>
    ): Single<CodeSendResult>

    /**
     * 统一登录
     * @param request 请求体
     * @return Single<XDAccessToken>
     */
    @POST("/api/login/v1/union")
    fun unionLogin(
        @Body request: RequestBody,
        @Query("eventSessionId") eventSessionId: String?,
    ): Single<XDAccessToken>

    /**
     * 统一绑定
     * @param request 请求体
     * @return Single<BindStatusBean>
     */
    @POST("/api/account/v1/bind")
    fun unionBind(
        @Body request: RequestBody,
    ): Single<BindStatusBean>

    /**
     * Token刷新
     * @return Single<RefreshToken>
     */
    @POST("/api/login/v1/token/refresh")
    fun refreshToken(): Single<RefreshToken>

    /**
     * Sends no body and emits the Boolean parsed from the response.
     */
    @POST("/api/account/v1/cancel-delete")
    fun cancelDeleteAccount(): Single<Boolean>

    /**
     * 发送解绑认证码
     * @param request 请求体
     * @return Single<CodeSendResult>
     */
    @POST("/api/account/v1/unbind/verification/code/send")
    fun sendVerificationCode4Unbind(
        @Body request: RequestBody,
        @HeaderMap params: Map<String, String>
    ): Single<CodeSendResult>

    /**
     * Unlike the other bind and code methods, this takes a typed bean, which the converter
     * serializes, instead of a prebuilt RequestBody.
     */
    @POST("/api/account/v1/unbind")
    fun unbind(@Body unbindTypeBean: UnbindTypeBean): Single<BindStatusBean>
}
