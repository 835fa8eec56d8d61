/*
 * Singleton enum that exposes account network operations as Observables, forwarding each call to
 * one AccountDataSourceImpl created on first use. Every method except getUserInfo returns the data
 * source's Observable unchanged. getUserInfo reads the stored current user when it is called,
 * then, for each fetched user, attaches the stored access token, carries over the previous login
 * type and entry name, and saves the result back to GlobalUserStore. Callers such as the sign-in
 * presenter therefore need the new access token saved in GlobalUserStore before calling
 * getUserInfo.
 */
package com.xd.intl.account.impl;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

/******************************************************************************
 *  FUNCTION: 账号模块管理，委托给 AccountDataSourceImpl
 ******************************************************************************/
public enum  TDSGlobalAccountComponent implements IAccountDataSource{
    INSTANCE;

    /**
     * Created on the first call through getAccountDataSourceImpl and shared by all later calls.
     */
    private IAccountDataSource mAccountDataSource;

    private IAccountDataSource getAccountDataSourceImpl() {
        if (mAccountDataSource == null) {
            mAccountDataSource = new AccountDataSourceImpl();
        }
        return mAccountDataSource;
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        return getAccountDataSourceImpl()
                .bind(signInToken);
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return getAccountDataSourceImpl()
                .cancelDeleteAccount();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return getAccountDataSourceImpl().connectTDSServer();
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return getAccountDataSourceImpl()
                .getBindAccountStatus();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        /* 新获取的User实体中缺少LoginEntryType的type数据，
         需要在保存前将用户原来的LoginEntryType绑定到新的实体对象中 */
        XDGUser tempXdUser = null;
        // A failure to read the stored user is logged and treated as no previous user.
        try {
            tempXdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException t) {
            XDLogger.e(t.getMessage());
        }
        // Captured when getUserInfo is called, not when the Observable is subscribed, so a user
        // saved in between is not seen.
        final XDGUser finalTempXdUser = tempXdUser;
        return getAccountDataSourceImpl()
                .getUserInfo()
                .flatMap(new Function<XDGUser, ObservableSource<? extends XDGUser>>() {
                    @Override
                    public ObservableSource<? extends XDGUser> apply(XDGUser tempXdUser) {
                        GlobalUserStore globalUserStore = GlobalUserStore.INSTANCE;
                        // The token is read at emission time, so a token saved just before this
                        // request is attached to the fetched user.
                        if (globalUserStore.getCurrentAccessToken() != null) {
                            tempXdUser.setAccessToken(globalUserStore.getCurrentAccessToken());
                        }
                        // With no previous user, the fetched user is emitted without a login type
                        // and is not saved here.
                        if (finalTempXdUser != null) {
                            tempXdUser.setLoginType(finalTempXdUser.getLoginType());
                            // As in the presenter, type -100 skips the entry-name lookup.
                            if (tempXdUser.getLoginType() != -100) {
                                tempXdUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(tempXdUser.getLoginType()).getName());
                            }
                            // 重新保存已绑定原登录方式的XDUser
                            globalUserStore.saveXDUser(tempXdUser);
                        }
                        return Observable.just(tempXdUser);
                    }
                });
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return getAccountDataSourceImpl()
                .refreshToken();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam param, Map<String, Object> filedMap) {
        return getAccountDataSourceImpl()
                .sendVerificationCode(param, filedMap);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> filedMap) {
        return getAccountDataSourceImpl()
                .sendVerificationCode4BindProcess(filedMap);
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken signInToken, String tapEventSessionId) {
        return getAccountDataSourceImpl()
                .signIn(signInToken, tapEventSessionId);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean bean) {
        return getAccountDataSourceImpl()
                .unBind(bean);
    }
}
