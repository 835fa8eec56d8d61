/*
 * Implements IAccountDataSource by handing each call unchanged to an AccountService instance
 * obtained from Api. No method adds threading, caching or error handling. Each returned Observable
 * is the one the service method builds, so request paths, headers and query parameters are defined
 * on AccountService.
 */
package com.xd.sdk.account.model;

import io.reactivex.Observable;

import com.xd.sdk.account.bean.BindItemBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.bean.CodeSendResult;
import com.xd.sdk.account.bean.UnbindTypeBean;
import com.xd.sdk.account.entity.RefreshToken;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.entity.VerificationReqParam;
import com.xd.sdk.account.service.AccountService;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.net.Api;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 用户模块数据调用实现
 * </pre>
 */

public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * Created once per instance, when the object is constructed, and shared by every method below.
     */
    private final AccountService mApiService = Api.getInstance().getXDBizService(AccountService.class);

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean type) {
        return mApiService.unbindAccount(type);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return mApiService.bindAccount(token);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return mApiService.cancelDeleteAccount();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam data, Map<String, Object> generateParams) {
        // generateParams goes out as request headers, not body fields, because of the @HeaderMap
        // on the service method.
        return mApiService.sendVerificationCode(data, generateParams);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> generateParams) {
        // This call has no body; only the header map is sent.
        return mApiService.sendVerificationCode4BindProcess(generateParams);
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return mApiService.refreshToken();
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken tokenBody, String eventSessionId) {
        // eventSessionId is sent as a query parameter next to the token body.
        return mApiService.signIn(tokenBody, eventSessionId);
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }
}
