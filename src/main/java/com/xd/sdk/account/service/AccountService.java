/*
 * Declares the account and login HTTP endpoints as Retrofit methods that return RxJava
 * Observables. @Body parameters are serialized by the Retrofit instance's converter, @HeaderMap
 * maps become request headers, and signIn adds eventSessionId as a query parameter. Every path
 * starts with a slash, so Retrofit resolves it against the host of the base URL and drops any path
 * the base URL carries.
 */
package com.xd.sdk.account.service;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

import com.xd.sdk.account.bean.BindItemBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.bean.CodeSendResult;
import com.xd.sdk.account.bean.UnbindTypeBean;
import com.xd.sdk.account.entity.RefreshToken;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.entity.VerificationReqParam;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;

import java.util.List;
import java.util.Map;

/**
 * Binding, unbinding, bind status, deletion cancellation and the unbind code live under account
 * v1; code sending, token refresh and union sign-in live under login v1.
 */
public interface AccountService {
    /**
     * <pre>
     *      功能   : 解绑
     * </pre>
     */
    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@Body UnbindTypeBean data);

    /**
     * <pre>
     *      功能   : 绑定三方
     * </pre>
     */
    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bindAccount(@Body SignInToken data);

    /** 获取三方账号绑定情况 */
    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindAccountStatus();

    /**
     * <pre>
     *      功能   : 取消删除账号
     * </pre>
     */
    @POST("/api/account/v1/cancel-delete")
    Observable<Boolean> cancelDeleteAccount();

    /**
     * <pre>
     *      功能   : 发送验证码
     *   参数   : data body参数
     * </pre>
     */
    @POST("/api/login/v1/verification/code/send")
    Observable<CodeSendResult> sendVerificationCode(@Body VerificationReqParam data, @HeaderMap Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : 发送验证码
     * </pre>
     */
    @POST("/api/account/v1/unbind/verification/code/send")
    Observable<CodeSendResult> sendVerificationCode4BindProcess(@HeaderMap Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : refresh token
     * </pre>
     */
    @POST("/api/login/v1/token/refresh")
    Observable<RefreshToken> refreshToken();

    /**
     * <pre>
     *      功能   : 登录
     *   参数   : tokenBody 登录apiBody
     * </pre>
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken tokenBody, @Query("eventSessionId") String eventSessionId);

    /**
     * This is the only v2 path here, and it declares no body, query or header parameters of its
     * own.
     */
    @GET("/api/account/v2/info")
    Observable<XDGUser> getUserInfo();

}
