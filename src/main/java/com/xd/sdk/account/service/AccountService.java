package com.xd.sdk.account.service;

import F2.a_2;
import F2.f_2;
import F2.j_2;
import F2.o_2;
import F2.t_2;

import a1.l_2;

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
 * Paths are relative to the base of the service built by Api.getXDBizService. Login and token
 * calls sit under /api/login, and binding and deletion calls under /api/account.
 * sendVerificationCode4BindProcess posts to the unbind code path with no body, only
 * generateParams. signIn sends eventSessionId under that exact name, separate from the body.
 */
public interface AccountService {
    /**
     * <pre>
     *      功能   : 解绑
     * </pre>
     */
    @o_2("/api/account/v1/unbind")
    l_2<BindStatusBean> unbindAccount(@a_2 UnbindTypeBean data);

    /**
     * <pre>
     *      功能   : 绑定三方
     * </pre>
     */
    @o_2("/api/account/v1/bind")
    l_2<BindStatusBean> bindAccount(@a_2 SignInToken data);

    /** 获取三方账号绑定情况 */
    @f_2("/api/account/v1/bind/list")
    l_2<List<BindItemBean>> getBindAccountStatus();

    /**
     * <pre>
     *      功能   : 取消删除账号
     * </pre>
     */
    @o_2("/api/account/v1/cancel-delete")
    l_2<Boolean> cancelDeleteAccount();

    /**
     * <pre>
     *      功能   : 发送验证码
     *   参数   : data body参数
     * </pre>
     */
    @o_2("/api/login/v1/verification/code/send")
    l_2<CodeSendResult> sendVerificationCode(@a_2 VerificationReqParam data, @j_2 Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : 发送验证码
     * </pre>
     */
    @o_2("/api/account/v1/unbind/verification/code/send")
    l_2<CodeSendResult> sendVerificationCode4BindProcess(@j_2 Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : refresh token
     * </pre>
     */
    @o_2("/api/login/v1/token/refresh")
    l_2<RefreshToken> refreshToken();

    /**
     * <pre>
     *      功能   : 登录
     *   参数   : tokenBody 登录apiBody
     * </pre>
     */
    @o_2("/api/login/v1/union")
    l_2<XDAccessToken> signIn(@a_2 SignInToken tokenBody, @t_2("eventSessionId") String eventSessionId);

    /**
     * Uses v2 of the account info path, while the other account calls use v1.
     */
    @f_2("/api/account/v2/info")
    l_2<XDGUser> getUserInfo();

}
