/*
 * Drives the account-security screen: it shows the signed-in user, builds the list of bindable
 * sign-in entries, and binds, unbinds or deletes accounts through server requests. Binding first
 * runs a third-party sign-in through mAuthorization and then sends the resulting token with
 * mAccount. Unbinding goes straight to the server, except for phone, which goes through a
 * verification-code fragment. All bind and unbind outcomes meet in handleBindOrUnbindResult, which
 * shows toasts, fires the user-status callback and then either refreshes the list or logs out.
 * Requests run on the io scheduler and deliver on the main thread. attachView must come before
 * load, and unAttachView nulls mActivity and mView, so late callbacks check both.
 */
package com.xd.sdk.account.impl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xd.sdk.account.XDAccountCore;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.account.base.AccountContract;
import com.xd.sdk.account.bean.AccountBindBean;
import com.xd.sdk.account.bean.BindItemBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.bean.UnbindTypeBean;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.account.ui.PhoneSignInWrapperFragment;
import com.xd.sdk.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.sdk.account.ui.SignInFragment;
import com.xd.sdk.account.utils.AccountApiManager;
import com.xd.sdk.account.utils.LoginEntriesHelper;
import com.xd.sdk.account.v2.domain.model.UnionToken;
import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.NetworkError;
import com.xd.sdk.common.net.NetworkObserver;
import com.xd.sdk.common.utils.NetworkUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.ToastUtils;
import com.xd.sdk.core.widget.LoadingManager;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * @desc 账号安全界面逻辑
 */
public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {
    /**
     * Shared singleton that issues the bind, unbind and bind-status requests; each request method
     * does nothing when it is null.
     */
    private TDSGlobalAccountComponent mAccount;
    /**
     * Shared singleton that runs third-party sign-in and holds per-entry tokens; those tokens are
     * read when list rows are built and cleared after an unbind.
     */
    private TDSXDGAuthorizationComponent mAuthorization;
    private AccountContract.AccountSafeView mView;
    /**
     * Context for toasts, string resources and the fragment manager. It is set to null in
     * unAttachView, which is why every asynchronous callback checks it before use.
     */
    private Activity mActivity;

    /**
     * Only takes the singletons; the view is attached later through attachView.
     */
    public AccountSafePresenterImpl(Activity activity) {
        this.mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    /**
     * Sends the sign-in token from a completed third-party sign-in to the server. The loading
     * indicator is shown by the caller (signInSuccess) and dismissed inside
     * handleBindOrUnbindResult. subscribeOn still moves the request to io even though it comes
     * after observeOn.
     */
    private void bind(AccountBindBean accountBindBen) {
        if (mAccount != null) {
            mAccount.bind(accountBindBen.getToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                                @Override
                                public void onFailure(int code, @NonNull XDGError error) {
                                    // Passing a null bean sends the handler into its error branch
                                    // instead of its status branch.
                                    handleBindOrUnbindResult(accountBindBen, null, error, true);
                                }

                                @Override
                                public void onSuccess(BindStatusBean bean) {
                                    handleBindOrUnbindResult(accountBindBen, bean, null, true);
                                }
                            })
                    );
        }
    }

    /**
     * 处理绑定解绑结果
     *
     * @param isBind 判断是绑定还是解绑操作，true为绑定，false为解绑
     */
    private void handleBindOrUnbindResult(final AccountBindBean originAccountBindBen, BindStatusBean bindStatusBean, final XDGError baseError, boolean isBind) {
        // The phone sign-in page and the loading indicator are cleared first, so every outcome
        // below leaves no stale UI, whether it is success, rejection or error.
        tryDismissPhoneSignInFragment();
        LoadingManager.dismissLoading();
        // Only the unbind branch sets this flag; it silences the failure toast for code 60010.
        boolean error = false;
        String errorMsg = null;
        if (isBind) {
            // 绑定
            if (bindStatusBean != null) {
                // A true status means the server accepted the bind. The callback receives 1 and
                // the entry name in upper case, so a name "abc" is reported as "ABC".
                if (bindStatusBean.isStatus()) {
                    XDGUserStatusChangeCallback callback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                    if (callback != null) {
                        // 1: 绑定
                        callback.userStatusChange(
                                1, originAccountBindBen.getLoginEntryType().getName().toUpperCase(Locale.US));
                    }
                    if (mActivity != null) {
                        ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                    }
                } else {
                    // A rejected bind shows its toast 500 ms later on the main looper. mActivity
                    // is checked again when the runnable runs, because the presenter may have been
                    // detached in between. The phone flow can deliver a bean and an error
                    // together, and then the error message wins over the formatted resource text.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity == null) return;
                            ToastUtils.showShort(mActivity, baseError != null ?
                                    baseError.getMessage() : Res.getStringValue(mActivity, "tds_bind_error_reason_format", originAccountBindBen.getLoginEntryType().getName()));
                        }
                    }, 500); // 延迟时间
                }
                // The list is refreshed after any status response, accepted or rejected.
                updateBindList();
            } else if (baseError != null && mActivity != null) {
                // Code 60010 is shown with the cancelled-bind text, not as an error.
                if (60010 == baseError.getCode()) {
                    ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
                } else {
                    // When the device is offline, the generic retry text replaces the server
                    // message.
                    errorMsg = NetworkUtils.isNetworkAvailable(mActivity) ? baseError.getMessage() : Res.getStringValue(mActivity, "tds_network_error_safe_retry");
                    ToastUtils.showShort(mActivity, errorMsg);
                }
            }
        } else {
            // 解绑
            if (bindStatusBean != null && bindStatusBean.isStatus()) {
                XDGUserStatusChangeCallback callback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                if (callback != null) {
                    // 2: 解绑
                    callback.userStatusChange(
                            2, originAccountBindBen.getLoginEntryType().getName().toUpperCase(Locale.US));
                }
                XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
                // The unbound entry's type is compared with the login type of the current session.
                // If they match, the user has just removed the account they are signed in with, so
                // the session must end.
                if (user != null && originAccountBindBen.getLoginEntryType().getType() == user.getLoginType()) {
                    // 当前登录的账号被解绑
                    if (mView != null && mActivity != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                    }
                    if (mActivity != null) {
                        // Logout runs before returnSignIn, so the sign-in screen opens with no
                        // user stored.
                        XDGAccount.logout(mActivity);
                    }

                    if (mView != null) {
                        mView.returnSignIn();
                    }
                } else {
                    // The stored token is cleared before updateBindList, because the rebuilt rows
                    // read their tokens from mAuthorization; without this, the unbound row would
                    // still carry the old token.
                    mAuthorization.clearToken(originAccountBindBen.getLoginEntryType());
                    updateBindList();
                    if (mView != null && mActivity != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                    }
                }
            } else {
                // For a failed unbind, the server message is used when there is an error, and code
                // 60010 suppresses the toast entirely. With neither a success nor an error, the
                // generic unbind-error text is used.
                if (baseError != null) {
                    errorMsg = baseError.getMessage();
                    if (60010 == baseError.getCode()) {
                        error = true;
                    }
                } else {
                    errorMsg = Res.getStringValue(mActivity, "tds_unbind_error");
                }

                // 解绑失败
                if (!error && mActivity != null) {
                    // Offline devices get the retry text instead of errorMsg.
                    ToastUtils.showShort(mActivity, NetworkUtils.isNetworkAvailable(mActivity) ? errorMsg :
                            Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                }
            }
        }
    }

    /**
     * Starts a bind: it refuses when offline, then runs the third-party sign-in for the entry's
     * type. A successful sign-in leads into bind(), and the phone flow reports its bind status
     * directly.
     */
    private void signIn(AccountBindBean accountBindBen) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            if (mActivity != null) {
                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            }
            return;
        }

        if (mActivity != null) {
            mAuthorization
                    .with(mActivity)
                    .signIn(accountBindBen.getLoginEntryType(), new AuthorizationSaveThirdTokenStub(true) {
                        @Override
                        public void signInStart() {
                        }

                        @Override
                        public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError e) {
                            // The phone sign-in binds as part of its own flow, so its status goes
                            // straight to the handler as a bind result.
                            super.onPhoneBindStatusResult(bindStatusBean, e);
                            handleBindOrUnbindResult(accountBindBen, bindStatusBean, e, true);
                        }

                        @Override
                        public void signInCancel(LoginEntryType loginEntryType) {
                            // A cancelled sign-in only toasts and removes the phone page; no
                            // request is sent and the list is not refreshed.
                            super.signInCancel(loginEntryType);
                            if (mActivity != null) {
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
                            }
                            tryDismissPhoneSignInFragment();
                        }

                        @Override
                        public void signInFailed(LoginEntryType loginEntryType, String errorMsg) {
                            super.signInFailed(loginEntryType, errorMsg);
                            if (mActivity != null) {
                                // The resource key depends on connectivity: "tds_bind_error" when
                                // online and the retry text when offline.
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, NetworkUtils.isNetworkAvailable(mActivity) ? "tds_bind_error" : "tds_network_error_safe_retry"));
                            }
                        }

                        @Override
                        public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
                            // 登录成功 进行绑定
                            LoadingManager.showLoading(mActivity);
                            // A new bean is built from the fresh token, with isBind false, the
                            // original entry config and an empty openId. handleBindOrUnbindResult
                            // later uses its entry type for the callback and the toasts.
                            bind(new AccountBindBean(signInToken, loginEntryType, false, accountBindBen.getAccountBindConfig(), ""));
                        }
                    });
        }
    }

    /**
     * Finds the fragment registered under SignInFragment.TAG and removes it only when it is the
     * phone sign-in wrapper. Other sign-in fragments stay. commitAllowingStateLoss lets the
     * removal go through even after the activity has saved its state.
     */
    private void tryDismissPhoneSignInFragment() {
        if (mActivity != null) {
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
            if (fragment instanceof PhoneSignInWrapperFragment) {
                // 直接移除手机号登录页面
                FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                if (transaction != null) {
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    private void unbind(AccountBindBean accountBindBen) {
        if (mAccount != null) {
            LoadingManager.showLoading(mActivity);
            // The server request identifies the entry only by its numeric type; the handler then
            // reports the outcome as an unbind.
            mAccount.unBind(new UnbindTypeBean(accountBindBen.getLoginEntryType().getType()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                                @Override
                                public void onFailure(int code, @NonNull XDGError error) {
                                    handleBindOrUnbindResult(accountBindBen, null, error, false);
                                    LoadingManager.dismissLoading();
                                }

                                @Override
                                public void onSuccess(BindStatusBean bean) {
                                    handleBindOrUnbindResult(accountBindBen, bean, null, false);
                                    LoadingManager.dismissLoading();
                                }
                            })
                    );
        }
    }

    private void unbindPhoneAccount(AccountBindBean accountBindBen) {
        // Phone unbinding needs a verification code, so a bind-process verification fragment is
        // shown with the bound openId. Its result comes back through onPhoneBindStatusResult and
        // is handled as an unbind.
        PhoneVerificationCodeSignInFragment fragment = PhoneVerificationCodeSignInFragment.
                Companion.newBindProcessInstance(false, accountBindBen.getOpenId(), new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError e) {
                        super.onPhoneBindStatusResult(bindStatusBean, e);
                        handleBindOrUnbindResult(accountBindBen, bindStatusBean, e, false);
                    }

                    @Override
                    public void signInStart() {
                        // The loading indicator is shown only while a view is attached.
                        if (mView != null) {
                            LoadingManager.showLoading(mActivity);
                        }
                    }
                });
        // The fragment is shown only when an activity is still attached and the fragment is not
        // already added.
        if (mActivity != null && !fragment.isAdded()) {
            fragment.show(mActivity.getFragmentManager(), "PhoneVerificationCodeSignInFragment");
        }
    }

    private void updateBindList() {
        if (mAccount != null) {
            // The configured bind entries are read before the request; they decide which rows
            // exist and in what order.
            final List<TDSConfig.BindEntriesConfig> config = XDConfigManager.getInstance().getBindEntriesConfig();
            LoadingManager.showLoading(mActivity);
            mAccount
                    .getBindAccountStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<List<BindItemBean>, List<AccountBindBean>>() {
                        @Override
                        public List<AccountBindBean> apply(List<BindItemBean> responseBody) {
                            List<AccountBindBean> accounts = new ArrayList<>();
                            if (responseBody == null || responseBody.isEmpty()) {
                                return accounts;
                            }

                            // Maps each lower-cased server loginName to its openId, with "" for
                            // null. If two items share a name, the later one wins.
                            Map<String, String> vendorMap = new HashMap<>();
                            for (BindItemBean item : responseBody) {
                                vendorMap.put(item.loginName.toLowerCase(Locale.US), item.openId == null ? "" : item.openId);
                            }

                            // Rows follow the configured order. Server entries without a matching
                            // config entry are dropped, and the guest entry is always skipped. An
                            // empty config produces an empty list.
                            if (!config.isEmpty()) {
                                for (TDSConfig.BindEntriesConfig entry : config) {
                                    if (LoginEntryType.GUEST.getName().equalsIgnoreCase(entry.entryName)) {
                                        continue;
                                    }

                                    try {
                                        // An unknown entry name makes this throw
                                        // IllegalArgumentException. The catch below logs it and
                                        // skips only that row.
                                        LoginEntryType entryType =
                                                LoginEntriesHelper.getLoginEntryTypeByName(entry.entryName);
                                        String key = entry.entryName.toLowerCase(Locale.US);
                                        boolean bind = vendorMap.containsKey(key);
                                        String openId = null;
                                        // The openId is kept only for phone and email; other entry
                                        // types get null. For example, a config entry "Email"
                                        // matching a server item "email" with openId "x" produces
                                        // bind=true and openId "x".
                                        if (bind) {
                                            if (LoginEntryType.PHONE == entryType || LoginEntryType.EMAIL == entryType) {
                                                openId = vendorMap.get(key);
                                            }
                                        }
                                        // The token is taken from the authorization store by entry
                                        // type, and it may be whatever an earlier sign-in saved.
                                        AccountBindBean accountBind = new AccountBindBean(
                                                mAuthorization.getToken(entryType.getType()),
                                                entryType,
                                                bind,
                                                entry, openId
                                        );
                                        accounts.add(accountBind);
                                    } catch (IllegalArgumentException e) {
                                        XDLogger.e(e.getMessage());
                                    }
                                }
                            }

                            return accounts;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new NetRespObserver<>(new OnNetReqResultListener<List<AccountBindBean>>() {
                                @Override
                                public void onFailure(int code, @NonNull XDGError e) {
                                    LoadingManager.dismissLoading();
                                    XDLogger.e("getBindAccountStatus error: " + e.getDetailDebugMsg());
                                    if (mView != null && mActivity != null) {
                                        mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                                    }
                                }

                                @Override
                                public void onSuccess(List<AccountBindBean> accountBindBeanList) {
                                    LoadingManager.dismissLoading();
                                    // An empty list, whether the server reported nothing or every
                                    // config entry was skipped, is shown as the same load error as
                                    // a failed request.
                                    if (accountBindBeanList != null && !accountBindBeanList.isEmpty()) {
                                        if (mView != null) {
                                            mView.showBindAccount(accountBindBeanList);
                                        }
                                    } else {
                                        if (mView != null && mActivity != null) {
                                            mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                                        }
                                    }
                                }
                            })
                    );
        }
    }

    @Override
    public void attachView(AccountContract.AccountSafeView accountSafeView) {
        // Must be called before load, handlerBindAccount and the other entry points, or their view
        // updates are skipped.
        mView = accountSafeView;
    }

    @Override
    public void deleteAccount() {
        if (mAccount != null) {
            LoadingManager.showLoading(mActivity);
            mAccount.unBind(new UnbindTypeBean(LoginEntryType.GUEST.getType()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            LoadingManager.dismissLoading();
                            if (mView != null && mActivity != null) {
                                // The server message is shown only when online.
                                mView.showToast(NetworkUtils.isNetworkAvailable(mActivity) ? error.getMessage() :
                                        Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                            }
                        }

                        @Override
                        public void onSuccess(BindStatusBean bean) {
                            LoadingManager.dismissLoading();
                            if (bean != null && bean.isStatus()) {
                                XDGUserStatusChangeCallback callback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                                if (callback != null) {
                                    // 2: 解绑
                                    callback.userStatusChange(2, LoginEntryType.GUEST.getName());
                                }
                                if (mActivity != null) {
                                    XDGAccount.logout(mActivity);
                                    ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                                }

                                if (mView != null) {
                                    mView.returnSignIn();
                                }
                            } else {
                                if (mView != null && mActivity != null) {
                                    mView.showToast(NetworkUtils.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_unbind_error") :
                                            Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void handlerBindAccount(AccountBindBean accountBindBen) {
        // A bound row means an unbind was requested, and an unbound row means a bind. Phone is the
        // only entry that unbinds through the verification-code page.
        if (accountBindBen.isBind()) {
            // 已经绑定,进行解绑操作
            if (LoginEntryType.PHONE == accountBindBen.getLoginEntryType()) {
                // 手机号通过验证码页面进行解绑
                unbindPhoneAccount(accountBindBen);
            } else {
                unbind(accountBindBen);
            }
        } else {
            // 未绑定,进行绑定操作
            signIn(accountBindBen);
        }
    }

    @Override
    public void handlerUnionToken(final String bindTypeName, UnionToken unionToken) {
        // Binds with an externally obtained union token. No loading indicator is shown. The
        // upper-cased bindTypeName goes to the callback, and the name as given goes into the error
        // text.
        AccountApiManager.INSTANCE.unionBind(unionToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<BindStatusBean>() {
                    @Override
                    public void onRequestFailure(@NonNull NetworkError error) {
                        if (mActivity != null) {
                            ToastUtils.showShort(mActivity, NetworkUtils.isNetworkAvailable(mActivity) ? error.getMessage() :
                                    Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
                        }
                    }

                    @Override
                    public void onRequestSuccess(@NonNull BindStatusBean bindStatusBean) {
                        if (bindStatusBean.isStatus()) {
                            XDGUserStatusChangeCallback callback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                            if (callback != null) {
                                // 1: 绑定
                                callback.userStatusChange(
                                        1,
                                        bindTypeName.toUpperCase(Locale.US));
                            }
                            if (mActivity != null) {
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                            }
                        } else {
                            if (mActivity != null) {
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_bind_error_reason_format", bindTypeName));
                            }
                        }

                        // The list is refreshed after any successful response, whatever its
                        // status. A failed request leaves the list as it is.
                        updateBindList();
                    }
                });
    }

    @Override
    public void load() {
        // With no stored user there is nothing to manage, so the view is sent back to sign-in.
        // Otherwise the user's info is shown and the bind list is fetched.
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (user == null) {
            if (mView != null) {
                mView.returnSignIn();
            }
        } else {
            if (mView != null) {
                mView.showCurrentAccountInfo(user);
            }

            updateBindList();
        }
    }

    @Override
    public void unAttachView() {
        // Pending requests are not cancelled. Their callbacks still run, but they skip toasts and
        // view updates because these fields are null.
        mActivity = null;
        mView = null;
    }
}
