/*
 * Account data source that hands every account request straight to an AccountService obtained from
 * Api.getInstance().getXDBizService in the constructor. Each of the ten overriding methods makes
 * one call on that service with its arguments unchanged and returns the resulting Observable as
 * is. It adds no caching, mapping, threading or error handling of its own, so callers get whatever
 * emissions and errors the service produces.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.service.AccountService;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.net.Api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * Created once in the constructor and never replaced, so every request made through this
     * instance goes through the same service object.
     */
    private final AccountService mApiService;

    public AccountDataSourceImpl() {
        mApiService = Api.getInstance().getXDBizService(AccountService.class);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        return mApiService.bindAccount(signInToken);
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return mApiService.cancelDeleteAccount();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return mApiService.refreshToken();
    }

    /**
     * Both the request object and the extra map are passed on together; this class neither merges
     * nor checks them.
     */
    @Override
    public Observable<CodeSendResult> sendVerificationCode(
            VerificationReqParam param, Map<String, Object> paramsMap) {
        return mApiService.sendVerificationCode(param, paramsMap);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(
            Map<String, Object> paramsMap) {
        return mApiService.sendVerificationCode4BindProcess(paramsMap);
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken signInToken, String verifyCode) {
        return mApiService.signIn(signInToken, verifyCode);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean unbindType) {
        return mApiService.unbindAccount(unbindType);
    }
}
