/*
 * Process-wide singleton facade over IAccountDataSource. It creates an AccountDataSourceImpl on
 * first use and forwards most calls to it unchanged. getUserInfo adds post-processing: it attaches
 * the stored access token to the fetched user. When a user was already stored, it also copies that
 * user's login type and entry name, then saves the merged user.
 */
package com.xd.sdk.account.impl;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.xd.sdk.account.bean.BindItemBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.bean.CodeSendResult;
import com.xd.sdk.account.bean.UnbindTypeBean;
import com.xd.sdk.account.entity.RefreshToken;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.entity.VerificationReqParam;
import com.xd.sdk.account.model.AccountDataSourceImpl;
import com.xd.sdk.account.model.IAccountDataSource;
import com.xd.sdk.account.utils.LoginEntriesHelper;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.core.log.XDLogger;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

public enum TDSGlobalAccountComponent implements IAccountDataSource {
    INSTANCE;

    /**
     * Created on the first call to getAccountDataSourceImpl and reused for every later call.
     */
    private IAccountDataSource mAccountDataSource;

    private IAccountDataSource getAccountDataSourceImpl() {
        if (mAccountDataSource == null) {
            mAccountDataSource = new AccountDataSourceImpl();
        }
        return mAccountDataSource;
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String sessionId) {
        return getAccountDataSourceImpl().signIn(token, sessionId);
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return getAccountDataSourceImpl().refreshToken();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        // The previous user is read when getUserInfo is called, not when the request emits. An
        // IllegalArgumentException from the store is logged and treated as having no previous
        // user.
        XDGUser preUser = null;
        try {
            preUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException e) {
            XDLogger.e(e.getMessage());
        }
        final XDGUser finalPreUser = preUser;
        return getAccountDataSourceImpl().getUserInfo().flatMap(new Function<XDGUser, ObservableSource<? extends XDGUser>>() {
            @Override
            public ObservableSource<? extends XDGUser> apply(XDGUser xdgUser) {
                GlobalUserStore globalUserStore = GlobalUserStore.INSTANCE;
                XDAccessToken token = globalUserStore.getCurrentAccessToken();
                // With no stored token, the user keeps whatever token came with the response.
                if (token != null) {
                    xdgUser.setAccessToken(token);
                }
                // Without a previously stored user, nothing is saved here. During sign-in,
                // AccountSignInPresenterImpl saves the user in handleSignInResult.
                if (finalPreUser != null) {
                    xdgUser.setLoginType(finalPreUser.getLoginType());
                    // Same rule as in the sign-in flow: type -100 gets no entry-name lookup.
                    if (xdgUser.getLoginType() != -100) {
                        xdgUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(
                                xdgUser.getLoginType()).getName());
                    }
                    globalUserStore.saveXDUser(xdgUser);
                }
                return Observable.just(xdgUser);
            }
        });
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return getAccountDataSourceImpl().bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean typeBean) {
        return getAccountDataSourceImpl().unBind(typeBean);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return getAccountDataSourceImpl().getBindAccountStatus();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam verificationReqParam, Map<String, Object> paramMap) {
        return getAccountDataSourceImpl().sendVerificationCode(verificationReqParam, paramMap);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> paramMap) {
        return getAccountDataSourceImpl().sendVerificationCode4BindProcess(paramMap);
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return getAccountDataSourceImpl().cancelDeleteAccount();
    }
}
