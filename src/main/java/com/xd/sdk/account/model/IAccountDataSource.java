package com.xd.sdk.account.model;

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
 * <pre>
 *     desc   : 用户模块数据调用
 * </pre>
 */

public interface IAccountDataSource {

    /**
     * Each method returns the Observable produced by the matching AccountService call, so request paths
     * and encoding live there.
     */
    Observable<BindStatusBean> unBind(UnbindTypeBean type);

    /**
     * token has the same SignInToken shape that signIn sends.
     */
    Observable<BindStatusBean> bind(SignInToken token);

    /** 获取三方账号绑定情况 */
    Observable<List<BindItemBean>> getBindAccountStatus();

    /**
     * <pre>
     *      功能   : 取消删除账号
     * </pre>
     */
    Observable<Boolean> cancelDeleteAccount();

    /**
     * <pre>
     *      功能   : 发送验证码
     *   参数   : data body参数
     * </pre>
     */
    Observable<CodeSendResult> sendVerificationCode(VerificationReqParam data, Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : 发送验证码
     * </pre>
     */
    Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> generateParams);

    /**
     * <pre>
     *      功能   : refresh token
     * </pre>
     */
    Observable<RefreshToken> refreshToken();

    /**
     * <pre>
     *      功能   : 登录
     *   参数   : tokenBody 登录apiBody
     * </pre>
     */
    Observable<XDAccessToken> signIn(SignInToken tokenBody, String eventSessionId);

    /**
     * Served by the v2 info path, unlike the v1 account calls.
     */
    Observable<XDGUser> getUserInfo();

}
