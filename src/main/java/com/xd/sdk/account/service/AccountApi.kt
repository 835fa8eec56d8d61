package com.xd.sdk.account.service

import F2.a_2
import F2.f_2
import F2.j_2
import F2.o_2
import F2.t_2

import T1.C_2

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
 * Each method returns a Single of the parsed body. The two verification-code calls share the same
 * shape and differ only in path.
 */
interface AccountApi {

    @f_2("/api/account/v2/info")
    fun getUserInfo(): Single<XDGUser>

    /**
     * The body is a string map whose values may be null.
     */
    @o_2("/api/account/v1/apply/code")
    fun applyCode(@a_2 scanCode: Map<String, String?>): Single<WebSessionCode>

    @f_2("/api/login/v1/sms/regions")
    fun getAreaCodeInfos(): Single<List<AreaCodeInfo>>

    /**
     * 发送认证码
     * @param request 请求体
     * @return Single<CodeSendResult>
     */
    @o_2("/api/login/v1/verification/code/send")
    fun sendVerificationCode(
        @a_2 request: C_2,
        @j_2 params: Map<String, String>
    ): Single<CodeSendResult>

    /**
     * 统一登录
     * @param request 请求体
     * @return Single<XDAccessToken>
     */
    @o_2("/api/login/v1/union")
    fun unionLogin(
        @a_2 request: C_2,
        @t_2("eventSessionId") eventSessionId: String?,
    ): Single<XDAccessToken>

    /**
     * 统一绑定
     * @param request 请求体
     * @return Single<BindStatusBean>
     */
    @o_2("/api/account/v1/bind")
    fun unionBind(
        @a_2 request: C_2,
    ): Single<BindStatusBean>

    /**
     * Token刷新
     * @return Single<RefreshToken>
     */
    @o_2("/api/login/v1/token/refresh")
    fun refreshToken(): Single<RefreshToken>

    @o_2("/api/account/v1/cancel-delete")
    fun cancelDeleteAccount(): Single<Boolean>

    /**
     * 发送解绑认证码
     * @param request 请求体
     * @return Single<CodeSendResult>
     */
    @o_2("/api/account/v1/unbind/verification/code/send")
    fun sendVerificationCode4Unbind(
        @a_2 request: C_2,
        @j_2 params: Map<String, String>
    ): Single<CodeSendResult>

    @o_2("/api/account/v1/unbind")
    fun unbind(@a_2 unbindTypeBean: UnbindTypeBean): Single<BindStatusBean>
}
