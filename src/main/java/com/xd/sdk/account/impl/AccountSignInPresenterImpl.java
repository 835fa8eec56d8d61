/*
 * Drives the sign-in flow from a chosen login entry to a finished user session. login checks the
 * network, a re-entry guard and a click debounce, then asks TDSXDGAuthorizationComponent to run
 * the entry's sign-in. Its callbacks either pass a SignInToken to processLoginByToken, which
 * exchanges it for an access token and then fetches the user, or report failure. Every outcome
 * ends in handleSignInResult or callbackResult, which deliver through the wrapped callback; that
 * wrapper resets loginStatus to idle so a new login can start. After unAttachView clears the view,
 * activity and callback, results are dropped.
 */
package com.xd.sdk.account.impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import androidx.annotation.NonNull;


import com.xd.sdk.account.analytics.LoginLogger;
import com.xd.sdk.account.base.AccountContract;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.ui.PhoneSignInWrapperFragment;
import com.xd.sdk.account.ui.SignInFragment;
import com.xd.sdk.account.utils.LoginEntriesHelper;
import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.CallbackStub;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.NetworkUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.core.utils.ToastUtils;
import com.xd.sdk.core.widget.LoadingManager;

import io.reactivex.functions.Function;


import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

/**
 * 登录入口接口
 */
public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    private Activity mActivity;
    private AccountContract.AccountSignInView mView;
    /**
     * Value that marks an attempt in progress; signInStart sets it, and login returns early while
     * loginStatus holds it. 0 means idle.
     */
    private static final int LOGIN_PROCESSING = 1;
    /**
     * Set to LOGIN_PROCESSING by signInStart and back to 0 by the callback wrapper or
     * resetLoginStatus.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    /**
     * Always the resetting wrapper built in the two-argument constructor or setLoginCallback. It
     * is null before either runs and after unAttachView, and callbackResult then drops results.
     */
    private CallbackStub<XDGUser> mCallback;

    /**
     * Leaves mCallback null, so results are dropped until setLoginCallback is called.
     */
    public AccountSignInPresenterImpl(Activity activity) {
        this.mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, final CallbackStub<XDGUser> callback) {
        this.mActivity = activity;
        // The wrapper resets loginStatus to 0 before forwarding, so every delivered result
        // unblocks the next login. The reset happens even when the caller's callback is null.
        this.mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(user, error);
                }
            }
        };
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        // Because the reset lives in the callback wrapper, a request that finishes after this
        // point reports nowhere and leaves loginStatus unchanged.
        mView = null;
        mActivity = null;

        // 统一在这里处理
        mCallback = null;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig loginEntries) {
        // Hands the config's entry list to the view as it is. Does nothing before attachView.
        if (mView != null) {
            mView.showSignIn(loginEntries.getLoginEntryList());
        }
    }

    @Override
    public void login(final LoginEntryType tempLoginType) {
        // Recorded before any check, so it is set even when this attempt is rejected.
        CloudLogHelper.tempLoginType = tempLoginType.getName();
        // Offline attempts fail at once with a toast and an error coded with the entry type,
        // without touching loginStatus.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            callbackResult(null, new XDGError(tempLoginType.getType(), Res.getStringValue(mActivity, "tds_network_error_login")));
            return;
        }
        // A tap during a running attempt returns silently, with no callback.
        if (loginStatus.get() == LOGIN_PROCESSING) return;
        // The debounce rejection also returns without a callback.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // The stub's overrides below are the only ways results come back from the authorization
        // task.
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity).signIn(tempLoginType, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
                LoadingManager.showLoading(mActivity);
                LoginLogger.getInstance().login2Authorize();
                resetLoginStatus(LOGIN_PROCESSING); // 更新登录状态
            }

            @Override
            public void onPhoneSignInResult(final SignInToken signInToken, XDGUser user,
                                            final XDGError error) {
                // Phone sign-in already yields the user, so this path skips processLoginByToken
                // and goes straight to handleSignInResult.
                super.onPhoneSignInResult(signInToken, user, error);
                XDLogger.i("Login phone text result, user: " + user + ", error: "
                        + (error == null ? "" : error.toString()));
                if (user != null) {
                    LoginLogger.getInstance().login2AuthorizeSuccess();
                } else {
                    LoginLogger.getInstance().login2AuthorizeFailed(error == null ? "unknown error" :
                            error.getDetailDebugMsg());
                }
                handleSignInResult(signInToken, user, error);
            }

            @Override
            public void signInSuccess(LoginEntryType loginEntryType, final SignInToken signInToken) {
                super.signInSuccess(loginEntryType, signInToken);
                XDLogger.i("Authorization Success," + loginEntryType.getName() + " Start to SignIn TDS Account");
                LoginLogger.getInstance().login2AuthorizeSuccess();
                // Other entries only produce a token; the account exchange and the user fetch
                // happen in processLoginByToken.
                processLoginByToken(signInToken);
            }

            @Override
            public void signInFailed(LoginEntryType loginEntryType, String error) {
                super.signInFailed(loginEntryType, error);
                XDLogger.i("Login failed:" + tempLoginType.getName());
                // Connectivity is checked again at failure time to choose between the
                // authorization-failed and network-error texts.
                ToastUtils.showShort(mActivity,
                        Res.getStringValue(mActivity, NetworkUtils.isNetworkAvailable(mActivity)
                                ? "tds_authorization_failed" : "tds_network_error_login"));
                LoginLogger.getInstance().login2AuthorizeFailed(error);
                callbackResult(null, new XDGError(loginEntryType.getType(), error, error));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                super.signInCancel(loginEntryType);
                String cancelError = "Login signInCancel:" + tempLoginType.getName();
                ToastUtils.showShort(mActivity,
                        Res.getStringValue(mActivity, "tds_authorization_cancel"));
                XDLogger.i(cancelError);
                LoginLogger.getInstance().login2AuthorizeFailed(cancelError);
                callbackResult(null, new XDGError(loginEntryType.getType(), Res.getStringValue(mActivity, "tds_authorization_cancel")));
                // Cancel also removes a phone sign-in wrapper fragment if one is showing under
                // SignInFragment.TAG.
                tryDismissPhoneSignInFragment();
            }
        });
    }

    /**
     * Shows loading, exchanges the token for an access token, stores it, then fetches the user.
     * The chain runs on the IO scheduler and delivers on the main thread.
     */
    private void processLoginByToken(final SignInToken signInToken) {
        LoadingManager.showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.signIn(signInToken, LoginLogger.getInstance().getEventSessionId())
                .flatMap(new Function<XDAccessToken, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDAccessToken xdAccessToken) {
                        // 必须在getUserInfo此行前执行
                        GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken);
                        // Only the user-info call is wrapped, so an error from the token exchange
                        // itself reaches onFailure unmapped.
                        return TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                                .onErrorResumeNext(new Function<Throwable, ObservableSource<XDGUser>>() {
                                    @Override
                                    public ObservableSource<XDGUser> apply(Throwable throwable) {
                                        // A 401 from the user-info call becomes XDGError 62002
                                        // "XD_TOKEN_EXPIRED"; any other throwable passes through
                                        // unchanged.
                                        if (throwable instanceof HttpException && 401 == ((HttpException) throwable).code()) {
                                            return Observable.error(new XDGError(62002, "XD_TOKEN_EXPIRED"));
                                        }
                                        return Observable.error(throwable);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<XDGUser>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser res) {
                        // Loading is dismissed on both outcomes before handing off to
                        // handleSignInResult.
                        LoadingManager.dismissLoading();
                        handleSignInResult(signInToken, res, null);
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        LoadingManager.dismissLoading();
                        handleSignInResult(signInToken, null, error);
                    }
                }));
    }

    @SuppressWarnings("unchecked")
    private void checkRefundStatusBeforeLoginSuccess(Callback<Boolean> callback) {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            callback.onCallback(true, null);
            return; // 国内登录成功即返回成功，无需检查退款流程
        }

        try {
            IscServiceManager.getService("XDPaymentGlobal")
                    .getMethod("checkRefundStatusWithUI")
                    .call(mActivity, callback);
            XDLogger.i("checkRefundStatusBeforeLoginSuccess call success");
        } catch (Exception e) {
            // If the lookup or the call throws, the callback still gets true, so login completes.
            XDLogger.e("checkRefundStatusBeforeLoginSuccess call failed: " + e.getMessage());
            callback.onCallback(true, null);
        }
    }

    /**
     * Common end of the phone and token flows. A non-null user counts as success, whatever error
     * holds.
     */
    private void handleSignInResult(SignInToken signInToken,
                                    final XDGUser tempResultUser, XDGError error) {
        tryDismissPhoneSignInFragment();
        if (tempResultUser != null) {
            XDLogger.i("SignIn TDS Account success!");
            LoginLogger.getInstance().loginPreLoginSuccess();
            tempResultUser.setLoginType(signInToken.getLoginType());
            // For type -100 the entry-name lookup is skipped; any other type is resolved through
            // LoginEntriesHelper.
            if (signInToken.getLoginType() != -100) {
                tempResultUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(
                        signInToken.getLoginType()).getName());
            }
            // The user is saved before the refund check, so it is already stored while the check's
            // UI may be showing.
            GlobalUserStore.INSTANCE.saveXDUser(tempResultUser);
            checkRefundStatusBeforeLoginSuccess(new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean checkPassed, XDGError callbackError) {
                    // Reports success and dismisses the view whatever checkPassed holds.
                    callbackResult(tempResultUser, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                }
            });
        } else {
            // error may be null here, and callbackResult then receives two nulls.
            if (error != null) {
                // 错误码 60010 不上报
                if (60010 != error.getCode()) {
                    LoginLogger.getInstance().loginPreLoginFailed(error.getDetailDebugMsg());
                }

                XDLogger.i("SignIn TDS Account failed code:[" + error.getCode()
                        + "] message:[" + error.getMessage() + "]");
            }
            callbackResult(null, error);
        }
    }

    /**
     * Removes the fragment only when the one tagged SignInFragment.TAG is a
     * PhoneSignInWrapperFragment. commitAllowingStateLoss lets the removal go through even after
     * the activity has saved its state.
     */
    private void tryDismissPhoneSignInFragment() {
        Fragment fragment;
        if (mActivity != null) {
            fragment = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
            if (fragment instanceof PhoneSignInWrapperFragment) {
                FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Single exit for results. With no callback set, the result is dropped and loginStatus stays
     * as it is.
     */
    private void callbackResult(XDGUser resultUser, XDGError error) {
        if (mCallback != null)
            mCallback.onCallback(resultUser, error);
    }

    public void setLoginCallback(final CallbackStub<XDGUser> callback) {
        // Replaces any earlier callback with the same resetting wrapper the two-argument
        // constructor builds.
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(user, error);
                }
            }
        };
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    /**
     * Accepts any int, but login only compares against LOGIN_PROCESSING.
     */
    public void resetLoginStatus(int status) {
        loginStatus.set(status);
    }
}
