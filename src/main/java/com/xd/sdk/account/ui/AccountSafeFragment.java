/*
 * Shows the signed-in account's safety page: the current login type and user id, a list of
 * bindable login entries with bind and unbind buttons, and buttons for logout and account
 * deletion. An AccountSafePresenterImpl is attached in onViewCreated and asked to load; it answers
 * through the AccountContract.AccountSafeView methods here, which fill the bind list or show an
 * error view. Binding goes through one of three paths: an auth task for unbound TapTap, Steam and
 * Apple entries, an OTP task for email and for phone outside the CN region, or the presenter for
 * anything else. mAccountBindBeanList and the child rows of mLLBindContainer are kept in the same
 * order, and both isLastBindAccount and updateBindAccountStatus depend on that.
 */
package com.xd.sdk.account.ui;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleObserver;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.xd.sdk.account.AccountResources;
import com.xd.sdk.account.XDAccountCore;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.account.base.AccountContract;
import com.xd.sdk.account.bean.AccountBindBean;
import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.impl.AccountSafePresenterImpl;
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent;
import com.xd.sdk.account.utils.LoginEntriesHelper;
import com.xd.sdk.account.v2.base.AuthTask;
import com.xd.sdk.account.v2.base.OtpTask;
import com.xd.sdk.account.v2.domain.LoginTaskFactory;
import com.xd.sdk.account.v2.domain.model.LoginException;
import com.xd.sdk.account.v2.domain.model.UnionToken;
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl;
import com.xd.sdk.account.v2.ui.otp.EmailOtpType;
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType;
import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback;
import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.utils.NetworkUtils;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.common.widget.AbstractAlertDialog;
import com.xd.sdk.core.ui.XDFullscreenDialogFragment;
import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.ToastUtils;
import com.xd.sdk.core.widget.LoadingManager;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

public class AccountSafeFragment extends XDFullscreenDialogFragment implements AccountContract.AccountSafeView {
    public static final String TAG = "AccountSafeFragment";

    /**
     * Index in mLLBindContainer where bind rows start. Because it is 0, showBindAccount removes
     * every child before it adds the new rows.
     */
    private static final int BIND_VIEW_START = 0;

    /**
     * Scroll distance in pixels over which the title bar fades from clear to opaque. It is set to
     * 62 dp in initView, and 0 means it has not been computed yet.
     */
    private int MAX_SCROLL_TITLE_SHOW;
    private FrameLayout flTitleContainer;
    private LinearLayout llTitleBar;
    private ImageButton ivBack;
    private ImageButton ivClose;
    private RelativeLayout rlSecondTitleBar;
    private TextView tvAccountCenterTitle;
    private TextView tvTitleBarCurrentLoginType;
    private TextView tvTitleBarCurrentLoginTypeTitle;
    private TextView tvCurrentLoginType;
    private TextView tvCurrentLoginTypeTitle;
    private TextView tvCurrentUserId;
    private ImageView ivCopyButton;
    private ClipboardManager mClipboardManager;
    private Button btnLogout;
    private LinearLayout mLLBindContainer;
    private AccountContract.AccountSafePresenter mPresenter;
    /**
     * Entries from the last showBindAccount call. Item i matches child i of mLLBindContainer, and
     * it stays null until the presenter first delivers the list.
     */
    private List<AccountBindBean> mAccountBindBeanList;
    private NestedScrollView nsContentContainer;

    private LinearLayout llContentContainer;
    private ImageView ivErrorIcon;
    private LinearLayout llErrorView;
    private TextView tvErrorTips;

    /**
     * Kept in a field so that onActivityResult can forward activity results to the auth flow
     * started by handleAuthLoginV2. It is not cleared after that flow finishes.
     */
    private AuthTask authTask;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    /**
     * Handed to the base fullscreen dialog as its scrolling content area.
     */
    @Override
    public View getContentContainerView() {
        return nsContentContainer;
    }

    @Override
    public int getLayoutResId() {
        return AccountResources.layout.xd_acc_dialog_account_center;
    }

    /**
     * Handed to the base dialog as the title bar area. Its background alpha is driven by
     * titleAlphaScrollChange.
     */
    @Override
    public View getTitleBarContainerView() {
        return flTitleContainer;
    }

    @Override
    public void initView(@NonNull View view) {

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        flTitleContainer = view.findViewById(AccountResources.id.fl_title_container);
        llTitleBar = view.findViewById(AccountResources.id.title_bar);
        rlSecondTitleBar = view.findViewById(AccountResources.id.rl_second_title_bar);
        ivBack = llTitleBar.findViewById(AccountResources.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back and close buttons both dismiss with state loss allowed, so a click
                // after the activity has saved its state does not throw.
                dismissAllowingStateLoss();
            }
        });
        ivClose = llTitleBar.findViewById(AccountResources.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvAccountCenterTitle = llTitleBar.findViewById(AppResources.id.tv_title);
        tvAccountCenterTitle.setText(Res.getStringValue(activity, "tds_account_safe_info"));

        tvTitleBarCurrentLoginType = view.findViewById(AccountResources.id.tv_title_bar_current_login_type);
        tvTitleBarCurrentLoginTypeTitle = view.findViewById(AccountResources.id.tv_title_bar_current_login_type_title);

        tvCurrentLoginType = view.findViewById(AccountResources.id.tv_current_login_type);
        tvCurrentLoginTypeTitle = view.findViewById(AccountResources.id.tv_current_login_type_title);
        tvCurrentUserId = view.findViewById(AccountResources.id.tv_current_user_id);
        ivCopyButton = view.findViewById(AccountResources.id.iv_copy_button);

        btnLogout = view.findViewById(AccountResources.id.btn_logout);
        btnLogout.setText(Res.getStringValue(getActivity(), "xdg_logout"));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a repeated fast tap is dropped, so only one logout dialog opens.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                showConfirmLogoutDialog();
            }
        });

        view.findViewById(Res.getViewId(activity, "tv_delete_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAccountDialog();
            }
        });

        TextView tvAccountBindTitle = view.findViewById(AccountResources.id.tv_account_bind_title);
        tvAccountBindTitle.setText(Res.getStringValue(getActivity(), "xdg_account_bind"));
        mLLBindContainer = view.findViewById(Res.getViewId(activity, "ll_bind_container"));

        // Computed once per fragment instance. On a device with density 2, 62 dp gives 124 px.
        if (MAX_SCROLL_TITLE_SHOW == 0) {
            MAX_SCROLL_TITLE_SHOW = Res.dip2px(activity, 62f);
        }
        nsContentContainer = view.findViewById(AccountResources.id.ns_content_container);
        nsContentContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
                titleAlphaScrollChange(y);
            }
        });

        llContentContainer = view.findViewById(AccountResources.id.ll_content_container);
        ivErrorIcon = view.findViewById(AccountResources.id.iv_error_icon);
        llErrorView = view.findViewById(AccountResources.id.ll_error_view);
        tvErrorTips = view.findViewById(AccountResources.id.tv_error_tips);
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view retries the whole presenter load. That load calls either
                // showBindAccount or showError again.
                mPresenter.load();
            }
        });

        // Sets the starting state before any scroll event: the background is transparent, the
        // large title is fully visible, and the title bar login type is hidden.
        titleAlphaScrollChange(0);

        // Only the landscape layout is applied here. Portrait keeps the XML values until
        // onConfigurationChanged calls adapterScreenPortrait.
        Resources res = activity.getResources();
        if (res == null) {
            return;
        }

        Configuration configuration = res.getConfiguration();
        if (configuration != null) {
            // 横屏
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adapterScreenLandscape();
            }
        }
    }

    /**
     * Inflates one bind row for the given entry. It sets the logo, label, bound badge and bind or
     * unbind button, and hides the bottom separator when isEnd is true. The returned view is
     * tagged with the display name, which updateBindAccountStatus uses to find the row again.
     */
    private View constructorBindItemView(AccountBindBean bean, boolean isEnd) {

        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(AccountResources.layout.item_account_bind_info, mLLBindContainer, false);

        ImageView ivLoginTypeLogo = view.findViewById(AccountResources.id.iv_login_type_logo);
        TextView tvLoginTypeTitle = view.findViewById(AccountResources.id.tv_login_type_title);
        TextView tvBindStatus = view.findViewById(AccountResources.id.tv_bind_status);
        Button btnHandleBind = view.findViewById(AccountResources.id.btn_handle_bind);
        View separateLine = view.findViewById(AccountResources.id.v_separate_line);

        // This value serves as both the display base and the row tag. Twitter becomes "X", so any
        // tag lookup must apply the same mapping.
        String loginType = bean.getLoginEntryType().getName();
        // 修改登录入口的显示“x”
        if (LoginEntryType.TWITTER == bean.getLoginEntryType()) {
            loginType = "X";
        }

        ivLoginTypeLogo.setImageResource(
                LoginEntriesHelper.getLoginEntryRes(activity, bean.getLoginEntryType(), true)
        );

        // For phone and email, the label is the localized type name followed by " (openId)" when
        // an open id is present. Every other type shows loginType unchanged.
        String showLoginType = loginType;
        if (LoginEntryType.PHONE == bean.getLoginEntryType()) {
            showLoginType = Res.getStringValue(activity, "xdg_login_type_phone");
            if (!TextUtils.isEmpty(bean.getOpenId())) {
                showLoginType += String.format(Locale.US, " (%s)", bean.getOpenId());
            }
        } else if (LoginEntryType.EMAIL == bean.getLoginEntryType()) {
            showLoginType = Res.getStringValue(activity, "xdg_login_type_email");
            if (!TextUtils.isEmpty(bean.getOpenId())) {
                showLoginType += String.format(Locale.US, " (%s)", bean.getOpenId());
            }
        }
        tvLoginTypeTitle.setText(showLoginType);

        boolean isBind = bean.isBind();
        tvBindStatus.setVisibility(isBind ? View.VISIBLE : View.GONE);
        tvBindStatus.setText(Res.getStringValue(getActivity(), "xdg_bound"));
        TDSConfig.BindEntriesConfig accountBindConfig = bean.getAccountBindConfig();
        boolean btnVisibility;
        // The button shows only when the bind config exists and its matching flag is exactly 1:
        // canUnBind for a bound entry, canBind for an unbound one. A null config hides it in both
        // cases.
        if (isBind) {
            btnVisibility = accountBindConfig != null && accountBindConfig.canUnBind == 1;
        } else {
            btnVisibility = accountBindConfig != null && accountBindConfig.canBind == 1;
        }
        btnHandleBind.setVisibility(btnVisibility ? View.VISIBLE : View.GONE);
        btnHandleBind.setTextColor(
                ContextCompat.getColor(activity,
                        isBind ? AppResources.color.color_222222
                                : AppResources.color.xdg_color_15c5ce)
        );
        btnHandleBind.setText(Res.getStringValue(activity, isBind ? "tds_unbind" : "tds_bind"));
        separateLine.setVisibility(isEnd ? View.GONE : View.VISIBLE);

        final AccountBindBean finalBean = bean;
        btnHandleBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                // Reads the bean's state at click time. After a status change the row is rebuilt
                // with a new bean, so this captured bean belongs only to this row instance.
                if (finalBean.isBind()) {
                    // 解绑
                    if (isLastBindAccount()) {
                        showToast(Res.getStringValue(getActivity(), "xdg_cannot_unbind_last_account_tips"));
                    } else {
                        showUnBindAccountDialog(finalBean, isLastBindAccount());
                    }
                } else {
                    // 新版登录逻辑
                    if (handleLoginV2(finalBean)) {
                        return;
                    }
                    // 兼容老版逻辑
                    mPresenter.handlerBindAccount(finalBean);
                }
            }
        });
        view.setTag(loginType);
        return view;
    }

    /**
     * Get the sdk otp task
     *
     * @param type     loginType
     * @param bindBean bind bean object
     */
    private OtpTask<BindStatusBean> getOtpTask(LoginEntryType type, AccountBindBean bindBean) {
        if (LoginEntryType.EMAIL == type) {
            if (bindBean.isBind()) {
                return new OtpLoginImpl<>(
                        new EmailOtpType.Unbinding(bindBean.getOpenId())
                );
            }
            return new OtpLoginImpl<>(EmailOtpType.Binding.INSTANCE);
        }
        if (LoginEntryType.PHONE == type) {
            if (bindBean.isBind()) {
                return new OtpLoginImpl<>(
                        new PhoneOtpType.Unbinding(bindBean.getOpenId())
                );
            }
            return new OtpLoginImpl<>(PhoneOtpType.Binding.INSTANCE);
        }
        return null;
    }

    /**
     * Handle login by auth task
     */
    private void handleAuthLoginV2(final AccountBindBean accountBindBean) {
        final LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        try {
            authTask = LoginTaskFactory.INSTANCE.createAuthTask(loginEntryType);
        } catch (Exception e) {
            showToast(Res.getStringValue(getActivity(), "tds_bind_error"));
            return;
        }
        // The loading indicator is shown on subscribe and dismissed in doFinally, so it closes on
        // success, error or disposal. Work runs on the io scheduler and results come back on the
        // main thread.
        authTask.authorize(this)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        LoadingManager.showLoading(getActivity());
                    }
                })
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        LoadingManager.dismissLoading();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UnionToken>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(UnionToken unionToken) {
                        mPresenter.handlerUnionToken(loginEntryType.getName(), unionToken);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The callback can arrive after the fragment is detached, so a null
                        // activity skips the toast.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // A user cancel gets its own message. Other errors show a bind error when
                        // the network is up, or a network retry message when it is not.
                        if (t instanceof LoginException.CancelException) {
                            showToast(Res.getStringValue(activity, "tds_cancel_bind"));
                        } else {
                            showToast(Res.getStringValue(activity, NetworkUtils.isNetworkAvailable(activity) ? "tds_bind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                });
    }

    /**
     * Handle login by auth task, support auth task or otp task
     *
     * @param bindBean bind bean object
     */
    private boolean handleLoginV2(AccountBindBean bindBean) {
        final LoginEntryType loginEntryType = bindBean.getLoginEntryType();
        if (!bindBean.isBind()) {
            if (LoginEntryType.TAP_TAP == loginEntryType
                    || LoginEntryType.STEAM == loginEntryType
                    || LoginEntryType.APPLE == loginEntryType) {
                handleAuthLoginV2(bindBean);
                return true;
            }
        }
        // email 绑定、解绑
        // non-CN phone 绑定、解绑
        if (LoginEntryType.EMAIL == loginEntryType
                || (LoginEntryType.PHONE == loginEntryType && !XDConfigManager.getInstance().isRegionTypeCN())) {
            handleOtpLoginV2(bindBean);
            return true;
        }
        return false;
    }

    /**
     * Handle binding or unbinding by otp task
     */
    private void handleOtpLoginV2(final AccountBindBean accountBindBean) {
        final LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        final OtpTask<BindStatusBean> otpTask = getOtpTask(loginEntryType, accountBindBean);
        final boolean isBindingProcess = !accountBindBean.isBind();
        if (otpTask == null) {
            return;
        }
        otpTask.process(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BindStatusBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t instanceof LoginException.CancelException) {
                            showToast(Res.getStringValue(getActivity(), "tds_cancel_bind"));
                        } else {
                            showToast(Res.getStringValue(getActivity(), NetworkUtils.isNetworkAvailable(getActivity()) ? "tds_bind_error" : "tds_network_error_safe_retry"));
                        }
                    }

                    @Override
                    public void onSuccess(BindStatusBean bindStatusBean) {
                        // For binding, a success notifies the status callback with code 1 and the
                        // upper-case type name, and the list is reloaded in either outcome. For
                        // example, a failed email bind while online shows the reason format with
                        // the entry name, then reloads.
                        if (isBindingProcess) {
                            // bind
                            if (bindStatusBean.isStatus()) {
                                XDGUserStatusChangeCallback userStatusChangeCallback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                                if (userStatusChangeCallback != null) {
                                    userStatusChangeCallback.userStatusChange(1, loginEntryType.getName().toUpperCase(Locale.US));
                                }
                                showToast(Res.getStringValue(getActivity(), "tds_bind_success"));
                            } else {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    showToast(Res.getStringValue(getActivity(), "tds_bind_error_reason_format", loginEntryType.getName()));
                                } else {
                                    showToast(Res.getStringValue(getActivity(), "tds_network_error_safe_retry"));
                                }
                            }
                            mPresenter.load();
                            return;
                        }
                        // For unbinding, a success notifies the callback with code 2. If the
                        // removed type is the one the current user logged in with, the SDK logs
                        // out and the page closes, because that login can no longer be used.
                        if (bindStatusBean.isStatus()) {
                            XDGUserStatusChangeCallback userStatusChangeCallback = XDAccountCore.Companion.getInstance().getUserStatusCallback();
                            if (userStatusChangeCallback != null) {
                                userStatusChangeCallback
                                        .userStatusChange(
                                                2, loginEntryType.getName().toUpperCase(Locale.US)
                                        );
                            }
                            XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                            if (xdgUser != null && loginEntryType.getType() == xdgUser.getLoginType()) {
                                showToast(Res.getStringValue(getActivity(), "tds_unbind_success_return_sign"));
                                Activity activity = getActivity();
                                if (activity != null) {
                                    XDGAccount.logout(activity);
                                }
                                returnSignIn();
                            } else {
                                // If the removed type is not the current login, its stored token
                                // is cleared and the list is reloaded to show the new state.
                                TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
                                mPresenter.load();
                                showToast(Res.getStringValue(getActivity(), "tds_unbind_success"));
                            }
                        } else {
                            showToast(Res.getStringValue(getActivity(), NetworkUtils.isNetworkAvailable(getActivity()) ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                });
    }

    /**
     * Counts bound entries in the last delivered list and returns true only when exactly one is
     * bound. With two bound it returns false; with zero it also returns false. It requires
     * showBindAccount to have run, and because buttons exist only after that call, this holds for
     * clicks.
     */
    private boolean isLastBindAccount() {
        int bindCount = 0;
        for (AccountBindBean bean : mAccountBindBeanList) {
            if (bean.isBind()) {
                bindCount++;
            }
        }
        return bindCount == 1;
    }

    /**
     * Portrait layout: 5 dp side padding on both title bars and the content, and a 548 dp error
     * view height.
     */
    private void adapterScreenPortrait() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // auto adapter;
        int paddingValue = Res.dip2px(activity, 5f);
        llTitleBar.setPadding(paddingValue, 0, paddingValue, 0);
        rlSecondTitleBar.setPadding(paddingValue, 0, paddingValue, 0);

        int padding = Res.dip2px(activity, 5f);
        llContentContainer.setPadding(padding, 0, padding, 0);

        int landscapeHeight = Res.dip2px(activity, 548f);
        llErrorView.getLayoutParams().height = landscapeHeight;
        // Portrait always restores the error icon; landscape hides it to fit the shorter 183 dp
        // height.
        ivErrorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Landscape layout: wider 35 dp side padding and a shorter error view with its icon hidden, so
     * the error content fits in the reduced height.
     */
    private void adapterScreenLandscape() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // auto adapter;
        int paddingValue = Res.dip2px(activity, 35f);
        llTitleBar.setPadding(paddingValue, 0, paddingValue, 0);
        rlSecondTitleBar.setPadding(paddingValue, 0, paddingValue, 0);

        int padding = Res.dip2px(activity, 35f);
        llContentContainer.setPadding(padding, 0, padding, 0);

        // The layout params are changed in place without requestLayout. The new height takes
        // effect on the next layout pass.
        int landscapeHeight = Res.dip2px(activity,183f);
        llErrorView.getLayoutParams().height = landscapeHeight;

        ivErrorIcon.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created and attached before load() is called. This ordering is why the
        // view methods can rely on mPresenter being non-null once the view exists.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        mPresenter.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPresenter may be null if the fragment is destroyed before onViewCreated runs.
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
        mClipboardManager = null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Any orientation other than landscape, including undefined, gets the portrait layout.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapterScreenLandscape();
        } else {
            adapterScreenPortrait();
        }
    }

    /**
     * Maps the scroll offset to a fade ratio capped at 1. For example, with a 124 px limit, a 62
     * px scroll gives a ratio of 0.5: background alpha 127, large title alpha 0.5 and title bar
     * login text alpha 0.5. At 124 px or beyond the bar is opaque and the large title is hidden.
     */
    private void titleAlphaScrollChange(int scrollY) {

        float scrollRate = (float) Math.min(scrollY, MAX_SCROLL_TITLE_SHOW) / MAX_SCROLL_TITLE_SHOW;
        flTitleContainer.getBackground().setAlpha((int) (scrollRate * 255));
        tvAccountCenterTitle.setAlpha(1 - scrollRate);
        tvTitleBarCurrentLoginType.setAlpha(scrollRate);
        tvTitleBarCurrentLoginTypeTitle.setAlpha(scrollRate);
    }

    @Override
    public void showDeleteAccountDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountSimpleContentDialog.newInstance(
                Res.getStringValue(activity, "tds_delete_account_title"),
                Res.getStringValue(activity, "tds_delete_content"),
                Res.getStringValue(activity, "tds_delete_account_sure"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmDeleteDialog();
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean accountBindBean, boolean isLastBindAccount) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountConfirmDialog.newInstance(
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") :
                        Res.getStringValue(activity, "tds_unbind_account"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_confirm_content") :
                        Res.getStringValue(activity, "tds_unbind_confirm_Content"),
                Res.getStringValue(activity, "tds_cancel"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") :
                        Res.getStringValue(activity, "tds_unbind_account_button"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete") :
                        Res.getStringValue(activity, "tds_confirm"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                        mPresenter.handlerBindAccount(accountBindBean);
                    }

                    @Override
                    public void onCloseClick() {

                    }
                }
        ).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showConfirmDeleteDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountConfirmDialog.newInstance(
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete_confirm_content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                        mPresenter.deleteAccount();
                    }

                    @Override
                    public void onCloseClick() {

                    }
                }
        ).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showCurrentAccountInfo(XDGUser xdgUser) {

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        if (xdgUser == null) {
            return;
        }

        String loginType = xdgUser.getLoginTypeEntryName();
        if (LoginEntryType.GUEST.getName().equalsIgnoreCase(loginType)) {
            loginType = Res.getStringValue(activity, "tds_guest");
        } else if (LoginEntryType.TWITTER.getName().equalsIgnoreCase(loginType)) {
            loginType = "X";
        } else if (LoginEntryType.PHONE.getName().equalsIgnoreCase(loginType)) {
            loginType = Res.getStringValue(activity, "xdg_login_type_phone");
        } else if (LoginEntryType.EMAIL.getName().equalsIgnoreCase(loginType)) {
            loginType = Res.getStringValue(activity, "xdg_login_type_email");
        }
        tvCurrentLoginType.setText(loginType);
        // The same text goes into the large header and the collapsed title bar, and
        // titleAlphaScrollChange cross-fades between the two.
        tvTitleBarCurrentLoginType.setText(loginType);

        String currentAccountPrefix = String.format(Locale.US, "(%s)", Res.getStringValue(activity, "tds_current_account_prefix"));
        tvCurrentLoginTypeTitle.setText(currentAccountPrefix);
        tvTitleBarCurrentLoginTypeTitle.setText(currentAccountPrefix);
        tvCurrentUserId.setText(Res.getStringValue(activity, "tds_current_id", xdgUser.getId()));
        View.OnClickListener copyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is fetched on first copy and released in onDestroy.
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // Copies the displayed id text minus its first three characters. This depends on
                // tds_current_id formatting the id after exactly three leading characters, and a
                // shorter text would throw.
                mClipboardManager.setText(tvCurrentUserId.getText().toString().substring(3));
                ToastUtils.showShort(activity, Res.getStringValue(activity, "tds_copy_success"));
            }
        };
        tvCurrentUserId.setOnClickListener(copyClickListener);
        ivCopyButton.setOnClickListener(copyClickListener);
    }

    @Override
    public void showBindAccount(List<AccountBindBean> accountBindBeans) {

        if (mLLBindContainer.getChildCount() > BIND_VIEW_START) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        mAccountBindBeanList = accountBindBeans;
        for (int i = 0; i < accountBindBeans.size(); i++) {
            AccountBindBean bindBean = mAccountBindBeanList.get(i);
            mLLBindContainer.addView(constructorBindItemView(bindBean, i == accountBindBeans.size() - 1));
        }
        mLLBindContainer.setVisibility(View.VISIBLE);
        // The logout button stays hidden when the environment flag asks for it, even after a
        // successful load.
        btnLogout.setVisibility(EnvHelper.isHideLogoutButton() ? View.GONE : View.VISIBLE);
        llErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showUnBindAccountDialog(AccountBindBean bean, boolean isLastBindAccount) {

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        String loginType;
        if (LoginEntryType.TWITTER == bean.getLoginEntryType()) {
            loginType = "X";
        } else if (LoginEntryType.PHONE == bean.getLoginEntryType()) {
            loginType = Res.getStringValue(activity, "xdg_login_type_phone");
        } else if (LoginEntryType.EMAIL == bean.getLoginEntryType()) {
            loginType = Res.getStringValue(activity, "xdg_login_type_email");
        } else {
            loginType = bean.getLoginEntryType().getName();
        }
        AccountSimpleContentDialog.newInstance(
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account_sure_title")
                        : Res.getStringValue(activity, "tds_unbind_account_title"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_unbind_delete_content", loginType)
                        : Res.getStringValue(activity, "tds_unbind_content", loginType),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account_sure")
                        : Res.getStringValue(activity, "tds_unbind_account"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        LoginEntryType loginEntryType = bean.getLoginEntryType();
                        if (LoginEntryType.EMAIL == loginEntryType
                                || (LoginEntryType.PHONE == loginEntryType
                                && !XDConfigManager.getInstance().isRegionTypeCN())) {
                            // email and non-CN phone bind/unbind flow.
                            handleOtpLoginV2(bean);
                            return;
                        }
                        // The old mode of unbinding
                        showConfirmUnBindAccountDialog(bean, isLastBindAccount);
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmLogoutDialog() {

        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        AccountSimpleContentDialog.newInstance(
                Res.getStringValue(getActivity(), "xdg_logout_title"),
                Res.getStringValue(getActivity(), "xdg_logout_content_tips"),
                Res.getStringValue(getActivity(), "tds_button_confirm"),
                Res.getStringValue(getActivity(), "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        XDGAccount.logout(activity);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void returnSignIn() {

        dismissAllowingStateLoss();
    }

    @Override
    public void showError(String errorMsg) {

        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        llErrorView.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
        tvErrorTips.setText(isNetworkAvailable ? errorMsg : Res.getStringValue(activity, "tds_network_error_retry"));
    }

    @Override
    public void showToast(String message) {

        // Toasts can be requested from async callbacks, so a dead activity drops the message.
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        ToastUtils.showShort(
                getActivity(),
                message
        );
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean accountBindBean) {

        for (int i = 0; i < mLLBindContainer.getChildCount(); i++) {
            View child = mLLBindContainer.getChildAt(i);
            if (child.getTag().equals(LoginEntryType.TWITTER == accountBindBean.getLoginEntryType()
                    ? "X" : accountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(i);
                mAccountBindBeanList.set(i, accountBindBean);
                mLLBindContainer.addView(
                        constructorBindItemView(
                                accountBindBean, i == mAccountBindBeanList.size() - 1
                        ), i
                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authTask != null) {
            authTask.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
