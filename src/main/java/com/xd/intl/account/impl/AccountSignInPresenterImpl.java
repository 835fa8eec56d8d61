/*
 * Carries one sign-in attempt from a chosen login entry to a single result callback. login checks
 * the network, the processing flag and click debouncing, then hands the entry to an authorization
 * task; that task's stub callbacks report start, cancel, failure, a phone sign-in result or a
 * third-party token. A token goes through processLoginByToken, which signs in, stores the access
 * token, fetches user info and aligns the TDS user session before handleSignInResult stores the
 * user, runs the refund check and reports. loginStatus is set to processing in signInStart and
 * cleared only by the wrapped callback or resetLoginStatus, so with no callback set it stays
 * processing until resetLoginStatus is called.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCException;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    /**
     * Value of loginStatus that makes login return silently; 0 is the idle value every reset path
     * uses.
     */
    private static final int LOGIN_PROCESSING = 1;
    /**
     * Set to LOGIN_PROCESSING by signInStart and back to 0 by the wrapped mCallback, so a second
     * tap during authorization is ignored until a result has been delivered.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    private Activity mActivity;

    @Override
    public void resetLoginStatus() {
        // Returns the flag to idle (0) so the next login call is accepted.
        resetLoginStatus(0);
    }

    /**
     * When set, this is a wrapper that resets loginStatus before forwarding. It is null for the
     * one-argument constructor until setLoginCallback is called, and again after unAttachView.
     */
    private CallbackStub<XDGUser> mCallback;
    private AccountContract.AccountSignInView mView;

    /**
     * Leaves mCallback null, so results are dropped and loginStatus is not reset by them until
     * setLoginCallback supplies a callback.
     */
    public AccountSignInPresenterImpl(Activity activity) {
        mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, final CallbackStub<XDGUser> callback) {
        mActivity = activity;
        // The reset runs before the caller's callback, so the caller can start a new login from
        // inside its own callback without being blocked.
        this.mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError e) {
                //重置重复登录
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(user, e);
                }
            }
        };
    }

    /**
     * Any value may be stored, but only LOGIN_PROCESSING (1) blocks login.
     */
    public void resetLoginStatus(int status) {
        loginStatus.set(status);
    }


    /**
     * With no callback the result is discarded and loginStatus keeps its current value.
     */
    private void callbackResult(XDGUser user, XDGError e) {
        if (this.mCallback != null) {
            this.mCallback.onCallback(user, e);
        }
    }


    /**
     * 预登录成功后、回调之前，尝试调用退款校验（带弹框的模式）。
     */
    private void checkRefundStatusBeforeLoginSuccess(Callback<Boolean> callback) {
        try {
            // The payment service invokes the callback itself once its check finishes;
            // handleSignInResult waits for that call before delivering the user.
            IscServiceManager.service("XDPayment").method("checkRefundStatusWithUI").call(callback);
            XDLogger.i("checkRefundStatusBeforeLoginSuccess call success");
        } catch (IscException e) {
            // When the service cannot be reached, the callback is invoked directly with TRUE so
            // the login result is still delivered.
            XDLogger.e("checkRefundStatusBeforeLoginSuccess call failed: " + e.getMessage());
            // 兼容代码
            callback.onCallback(Boolean.TRUE, null);
        }
    }

    /**
     * 确保TDSUser已以当前用户登录，必要时通过session token创建；失败时不阻断登录流程。
     * @return 始终发出传入的用户
     */
    @NonNull
    private Observable<XDGUser> checkTDSUserAuthenticateStatus(@NonNull final XDGUser tempResultUser) {
        // 不存在TDSUser类时直接返回
        if (!TapSDKHelper.hasTDSUserClz()) {
            // Without the TDSUser class there is no session to align, so the user passes through
            // unchanged.
            return Observable.just(tempResultUser);
        }
        LCObject currentUser = TDSUser.getCurrentUser();
        // The current TDS user already has this XDG user's id, so no session token is requested.
        if (currentUser != null && TextUtils.equals(currentUser.getObjectId(), tempResultUser.getId())) {
            return Observable.just(tempResultUser);
        } else {
            // Every path of this chain emits tempResultUser, and onErrorResumeNext swallows
            // network errors, so the calling pipeline never fails at this step.
            return TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                    .flatMap(new Function<TapSessionToken, ObservableSource<XDGUser>>() {
                        @Override
                        public ObservableSource<XDGUser> apply(TapSessionToken sessionToken) throws Exception {
                            if (sessionToken != null && !TextUtils.isEmpty(sessionToken.sessionToken)) {
                                try {
                                    // The created user is only logged; the result of this step is
                                    // still the XDG user passed in.
                                    TDSUser sessionUser = LCUser.createWithSessionToken(TDSUser.class, tempResultUser.getId(), sessionToken.sessionToken);
                                    XDLogger.i("checkTDSUserAuthenticateStatus createWithSessionToken success: " + sessionUser);
                                } catch (LCException e) {
                                    // 保底兼容：如果无法创建session，不阻断正常登录流程。
                                    XDLogger.w("checkTDSUserAuthenticateStatus createWithSessionToken failed: " + e.getMessage());
                                }
                                return Observable.just(tempResultUser);
                            }
                            // A null or empty session token skips session creation but still lets
                            // login continue.
                            return Observable.just(tempResultUser);
                        }
                    }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends XDGUser>>() {
                        @Override
                        public ObservableSource<? extends XDGUser> apply(Throwable throwable) throws Exception {
                            // 保底兼容：无论网络是否异常、session是否可创建，不阻断正常登录流程。
                            XDLogger.w("checkTDSUserAuthenticateStatus onErrorResumeNext: " + throwable.getMessage());
                            return Observable.just(tempResultUser);
                        }
                    });
        }
    }



    /**
     * Receives either a user (success) or an error from processLoginByToken or from
     * onPhoneSignInResult. If both are null, the callback gets (null, null).
     */
    private void handleSignInResult(final SignInToken token, final XDGUser tempResultUser, final XDGError e) {
        // Runs first in both the success and failure paths so the phone sign-in UI is gone before
        // the result is reported.
        tryDismissPhoneSignInFragment();
        if (tempResultUser != null) {
            XDLogger.i("SignIn TDS Account success!");
            LoginLogger.getInstance().loginPreLoginSuccess();
            //显示原始的登录方式
            tempResultUser.setLoginType(token.getLoginType());
            // For type -100 no entry name is looked up, so the user keeps its existing entry name.
            if (token.getLoginType() != -100) {
                tempResultUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(token.getLoginType()).getName());
            }
            // Stored before the refund check, so the global store already holds the user while the
            // check's dialog is shown.
            GlobalUserStore.INSTANCE.saveXDUser(tempResultUser);
            // The refund result and error are ignored; the user is reported as successful once the
            // check calls back, whatever it returns.
            checkRefundStatusBeforeLoginSuccess(new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean data, XDGError e) {
                    callbackResult(tempResultUser, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                }
            });
            return;
        }
        if (e != null) {
            // An error with code 4099 is still logged and reported to the callback but is not
            // recorded as a pre-login failure.
            if (4099 != e.getCode()) {
                LoginLogger.getInstance().loginPreLoginFailed(e.getDetailDebugMsg());
            }
            XDLogger.i("SignIn TDS Account failed code:[" + e.getCode() + "] message:[" + e.getMessage() + "]");
        }
        callbackResult(null, e);
    }



    /**
     * Pipeline: server sign-in → store access token → fetch user info → align TDS session, all on
     * the io scheduler, with the result delivered on the main thread to handleSignInResult.
     */
    private void processLoginByToken(final SignInToken token) {
        // The loading toast is dismissed in both onSuccess and onFailure below.
        TDSToastManager.instance().showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.signIn(token, LoginLogger.getInstance().getEventSessionId())
                .flatMap(new Function<XDAccessToken, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDAccessToken XDAccessToken) throws Exception {
                        // Must be saved before getUserInfo, because
                        // TDSGlobalAccountComponent.getUserInfo reads the current access token
                        // from GlobalUserStore and attaches it to the fetched user.
                        GlobalUserStore.INSTANCE.saveAccessToken(XDAccessToken);
                        return TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                                .onErrorResumeNext(new Function<Throwable, ObservableSource<XDGUser>>() {
                                    @Override
                                    public ObservableSource<XDGUser> apply(Throwable throwable) throws Exception {
                                        if (throwable instanceof HttpException) {
                                            HttpException exception = (HttpException) throwable;
                                            // A 401 from the user-info request becomes XDGError
                                            // 4101 "XD_TOKEN_EXPIRED"; any other error passes
                                            // through unchanged.
                                            if (401 == exception.code()) {
                                                return Observable.error(new XDGError(4101, "XD_TOKEN_EXPIRED"));
                                            }
                                        }
                                        return Observable.error(throwable);
                                    }
                                });
                    }
                })
                .flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDGUser tempUser) throws Exception {
                        // This step cannot turn success into failure, because
                        // checkTDSUserAuthenticateStatus always emits the given user.
                        return checkTDSUserAuthenticateStatus(tempUser);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<XDGUser>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser user) {
                        TDSToastManager.instance().dismiss();
                        AccountSignInPresenterImpl.this.handleSignInResult(token, user, null);
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        TDSToastManager.instance().dismiss();
                        // The token is still passed so handleSignInResult can dismiss the phone
                        // fragment and log with the same context.
                        AccountSignInPresenterImpl.this.handleSignInResult(token, null, error);
                    }
                }));
    }

    /**
     * Removes the fragment tagged SignInFragment.TAG only when it is a PhoneSignInWrapperFragment.
     * commitAllowingStateLoss lets this run even after the activity has saved its state. It does
     * nothing once mActivity is null.
     */
    private void tryDismissPhoneSignInFragment() {
        if (mActivity != null) {
            final Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
            if (fragment instanceof PhoneSignInWrapperFragment) {
                FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                if (transaction != null) {
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        // A view must be attached for handleSignInResult to dismiss the sign-in UI and for
        // filterLoginEntries to show entries.
        mView = view;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig config) {
        // Passes the config's entry list to the view unchanged; with no view attached nothing
        // happens.
        if (mView != null) {
            mView.showSignIn(config.getLoginEntryList());
        }
    }

    @Override
    public void login(final LoginEntryType tempLoginType) {
        // Recorded before any check, so even attempts rejected below update the logged login type.
        CloudLogHelper.tempLoginType = tempLoginType.getName();

        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity,"tds_network_error_login"));
            // The error code is the entry's type value, e.g. a guest attempt offline reports the
            // guest type as its code.
            callbackResult(null, new XDGError(tempLoginType.getType(), Res.getStringValue(mActivity,"tds_network_error_login")));
            return;
        }
        //如果当前在登录中(已经点击了第三方授权)就不接受其他的登录申请
        if (loginStatus.get() == LOGIN_PROCESSING) {
            //重复登录拦截，不再做提示
            return;
        }

        // 防抖动
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // A rapid repeat tap is dropped here without touching loginStatus or the callback.
            return;
        }

        // A new authorization task is created for each attempt; all of its outcomes come back
        // through this stub.
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity)
                .signIn(tempLoginType, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error) {
                        super.onPhoneSignInResult(token, user, error);
                        XDLogger.i("Login phone text result, user: " + user + ", error: " + (error == null ? "" : error.toString()));
                        LoginLogger loginLogger = LoginLogger.getInstance();
                        // Only the authorization outcome is logged here; the result itself is
                        // routed through handleSignInResult like a token sign-in.
                        if (user != null) {
                            loginLogger.login2AuthorizeSuccess();
                        } else {
                            loginLogger.login2AuthorizeFailed(error == null? "unknown error" : error.getDetailDebugMsg());
                        }
                        handleSignInResult(token, user, error);
                    }

                    @Override
                    public void signInCancel(LoginEntryType type) {
                        super.signInCancel(type);
                        // Built from the requested entry type, while the reported error uses the
                        // type the task passes back.
                        String message = "Login signInCancel:" + tempLoginType.getName();
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity,"tds_authorization_cancel"));
                        XDLogger.i(message);
                        LoginLogger.getInstance().login2AuthorizeFailed(message);
                        callbackResult(null, new XDGError(type.getType(), Res.getStringValue(mActivity,"tds_authorization_cancel")));
                        // Runs after the callback, so the phone UI is removed even when the user
                        // cancels from it.
                        tryDismissPhoneSignInFragment();
                    }

                    @Override
                    public void signInFailed(LoginEntryType type, String error) {
                        super.signInFailed(type, error);
                        XDLogger.i("Login failed:" + tempLoginType.getName());
                        // The network is checked again at failure time: the authorization-failed
                        // text is shown when online, and the network-error text when offline.
                        TDSToastManager.instance().showShortMessage(mActivity,  Res.getStringValue(mActivity,NetworkUtils.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                        LoginLogger.getInstance().login2AuthorizeFailed(error);
                        // The task's error string serves as both the message and the detail of the
                        // error.
                        callbackResult(null, new XDGError(type.getType(), error, error));
                    }

                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mActivity);
                        LoginLogger.getInstance().login2Authorize();
                        // From here on, login ignores new requests until the wrapped callback or
                        // resetLoginStatus clears the flag.
                        resetLoginStatus(LOGIN_PROCESSING);
                    }

                    @Override
                    public void signInSuccess(LoginEntryType type, SignInToken token) {
                        super.signInSuccess(type, token);
                        XDLogger.i("Authorization Success," + type.getName() + " Start to SignIn TDS Account");
                        LoginLogger.getInstance().login2AuthorizeSuccess();
                        // The third-party token now goes through the server sign-in pipeline; the
                        // loading shown in signInStart is replaced by that pipeline's own loading.
                        processLoginByToken(token);
                    }
                });
    }

    /**
     * 设置登录回调
     * @param callback 登录回调
     */
    public void setLoginCallback(final CallbackStub<XDGUser> callback) {
        // Uses the same reset-then-forward wrapper as the two-argument constructor; a callback set
        // during a login receives that login's result.
        this.mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError e) {
                //重置重复登录
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(user, e);
                }
            }
        };
    }

    @Override
    public void unAttachView() {
        // Results arriving after this are dropped by callbackResult, and
        // tryDismissPhoneSignInFragment skips its lookup.
        mView = null;
        mActivity = null;
        mCallback = null;
    }
}
