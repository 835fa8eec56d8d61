/*
 * Declares the Retrofit endpoints for the account service: session sync, token refresh, union
 * login, bind and unbind, account-deletion cancel, web session codes, user info, SMS regions and
 * verification codes. Each call returns an RxJava Single that emits the parsed response body once.
 */
package com.xd.intl.account.service

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountApi {

    @POST("/api/login/v1/syn")
    fun getTapSessionToken(): Single<TapSessionToken>

    @POST("/api/login/v1/token/refresh")
    fun refreshToken(): Single<RefreshToken>

    @POST("/api/account/v1/bind")
    fun unionBind(@Body unionTokenBody: RequestBody): Single<BindStatusBean>

    @POST("/api/account/v1/unbind")
    fun unbind(@Body unbindTypeBean: UnbindTypeBean): Single<BindStatusBean>

    /**
     * Retrofit leaves out a null query value, so with no eventSessionId the request is sent
     * without that parameter.
     */
    @POST("/api/login/v1/union")
    fun unionLogin(
        @Body unionTokenBody: RequestBody,
        @Query("eventSessionId") eventSessionId: String?
    ):
        Single<XDAccessToken>


    @POST("/api/account/v1/cancel-delete")
    fun cancelDeleteAccount(): Single<Boolean>


    @POST("/api/account/v1/apply/code")
    fun applyCode(@Body scopeMap: Map<String, String>): Single<WebSessionCode>

    @GET("/api/account/v2/info")
    fun getUserInfo(): Single<XDGUser>


    @GET("/api/login/v1/sms/regions")
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>>

    /**
     * Retrofit rejects a null value in a header map, so callers must fill every entry even though
     * the map type allows null.
     */
    @POST("/api/login/v1/verification/code/send")
    fun sendVerificationCode(
        @Body reqParamBody: RequestBody,
        @HeaderMap headers: Map<String, String?>
    ): Single<CodeSendResult>

    @POST("/api/account/v1/unbind/verification/code/send")
    fun sendVerificationCode4Unbind(
        @Body reqParamBody: RequestBody,
        @HeaderMap headers: Map<String, String?>
    ): Single<CodeSendResult>
}
