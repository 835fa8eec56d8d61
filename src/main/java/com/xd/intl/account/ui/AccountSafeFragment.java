/*
 * Shows the account center as a full-screen dialog with the current login type and user id, one
 * row per login entry with a bind or unbind button, a logout button and a retry view for errors. A
 * presenter created in onViewCreated loads the data and calls back into the AccountSafeView
 * methods here. Those callbacks rebuild the bind rows (each tagged with its entry name and kept in
 * step with mAccountBindBeanList by index) or swap in the error view. A bind or unbind click takes
 * one of three routes: unbound TAP_TAP, STEAM or APPLE entries run an AuthTask whose token goes to
 * the presenter; email, and phone outside the CN region, run an OTP task whose result is handled
 * here; everything else goes to the presenter's handlerBindAccount. Unbinding, deleting and
 * logging out each pass through one or two confirmation dialogs first, and scrolling crossfades
 * the large title into a compact title-bar login type.
 */
package com.xd.intl.account.ui;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.P_2;
import androidx.core.widget.NestedScrollView;

import com.xd.intl.account.R_2;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.v2.base.AuthTask;
import com.xd.intl.account.v2.base.OtpTask;
import com.xd.intl.account.v2.domain.LoginTaskFactory;
import com.xd.intl.account.v2.domain.model.LoginException;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl;
import com.xd.intl.account.v2.ui.otp.EmailOtpType;
import com.xd.intl.account.v2.ui.otp.PhoneOtpType;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.NetworkUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.ToastUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import tds.androidx.core.content.c_2;

/**
 * 账号中心界面
 */
public class AccountSafeFragment extends XDFullscreenDialogFragment implements AccountContract.AccountSafeView {

    public static final String TAG = "AccountSafeFragment";
    /**
     * The last list passed to showBindAccount. Its indices line up with the rows in
     * mLLBindContainer because rows are added in list order, which updateBindAccountStatus relies
     * on when it replaces an entry. isLastBindAccount counts the bound entries in it.
     */
    private List<AccountBindBean> mAccountBindBeanList;
    /**
     * Index from which old rows are removed before a rebuild; with 0, every child of the bind
     * container is cleared.
     */
    private static final int BIND_VIEW_START = 0;
    /**
     * Created and attached in onViewCreated and detached in onDestroy. It is also used by the
     * retry click, the confirm dialogs and the bind results.
     */
    private AccountContract.AccountSafePresenter mPresenter;
    private LinearLayout llTitleBar;
    private RelativeLayout rlSecondTitleBar;
    private TextView tvCurrentLoginType;
    private TextView tvCurrentLoginTypeTitle;
    private TextView tvCurrentUserId;
    private ImageView ivCopyButton;
    private LinearLayout mLLBindContainer;
    private Button btnLogout;
    private TextView tvTitleBarCurrentLoginType;
    private TextView tvTitleBarCurrentLoginTypeTitle;
    /**
     * Fetched lazily on the first copy click and dropped in onDestroy.
     */
    private ClipboardManager mClipboardManager;
    private NestedScrollView nsContentContainer;
    private FrameLayout flTitleContainer;
    /**
     * Scroll distance in pixels (62dp) over which the title crossfade runs. initView sets it only
     * while it is still 0, so later calls keep the first value.
     */
    private int MAX_SCROLL_TITLE_SHOW;
    private LinearLayout llContentContainer;
    private ImageView ivErrorIcon;
    private LinearLayout llErrorView;
    private TextView tvErrorTips;
    private ImageButton ivBack, ivClose;
    private TextView tvAccountCenterTitle;

    /**
     * Auth task of the most recent third-party bind. It is kept in a field so onActivityResult can
     * hand activity results back to it.
     */
    private AuthTask authTask;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }


    @Override
    public int getLayoutResId() {
        return R_2.layout.xd_acc_dialog_account_center;
    }

    @Override
    @P_2
    public View getContentContainerView() {
        return nsContentContainer;
    }

    @Override
    @P_2
    public View getTitleBarContainerView() {
        return flTitleContainer;
    }

    @Override
    public void initView(@NonNull View view) {
        // Every lookup and listener below depends on a live activity; if the host is gone the
        // method returns before touching any view.
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        flTitleContainer = view.findViewById(R_2.id.fl_title_container);
        llTitleBar = view.findViewById(R_2.id.title_bar);
        rlSecondTitleBar = view.findViewById(R_2.id.rl_second_title_bar);
        ivBack = llTitleBar.findViewById(R_2.id.iv_back);
        // Back and close both just dismiss. Allowing state loss lets the dismiss go through even
        // after the host has saved its state.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ivClose = llTitleBar.findViewById(R_2.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvAccountCenterTitle = llTitleBar.findViewById(com.xd.intl.common.R_2.id.tv_title);
        tvAccountCenterTitle.setText(Res.getStringValue(activity, "tds_account_safe_info"));

        tvTitleBarCurrentLoginType = view.findViewById(R_2.id.tv_title_bar_current_login_type);
        tvTitleBarCurrentLoginTypeTitle = view.findViewById(R_2.id.tv_title_bar_current_login_type_title);

        tvCurrentLoginType = view.findViewById(R_2.id.tv_current_login_type);
        tvCurrentLoginTypeTitle = view.findViewById(R_2.id.tv_current_login_type_title);
        tvCurrentUserId = view.findViewById(R_2.id.tv_current_user_id);
        ivCopyButton = view.findViewById(R_2.id.iv_copy_button);
        btnLogout = view.findViewById(R_2.id.btn_logout);
        btnLogout.setText(Res.getStringValue(getActivity(), "xdg_logout"));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from antiShakeClickWithTips drops this click, so the confirm
                // dialog is not opened twice.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                showConfirmLogoutDialog();
            }
        });
        TextView tvAccountBindTitle = view.findViewById(R_2.id.tv_account_bind_title);
        tvAccountBindTitle.setText(Res.getStringValue(getActivity(), "xdg_account_bind"));
        // The bind container is resolved by resource name through Res instead of a generated id.
        mLLBindContainer = view.findViewById(Res.getViewId(activity, "ll_bind_container"));
        if (MAX_SCROLL_TITLE_SHOW == 0) {
            MAX_SCROLL_TITLE_SHOW = Res.dip2px(activity, 62);
        }
        nsContentContainer = view.findViewById(R_2.id.ns_content_container);
        // Each scroll step recomputes the title crossfade from the new vertical offset only; the
        // horizontal offset is ignored.
        nsContentContainer.setOnScrollChangeListener(new NestedScrollView.c_2() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldscrollX, int oldscrollY) {
                titleAlphaScrollChange(scrollY);
            }
        });
        llContentContainer = view.findViewById(R_2.id.ll_content_container);
        ivErrorIcon = view.findViewById(R_2.id.iv_error_icon);
        llErrorView = view.findViewById(R_2.id.ll_error_view);
        tvErrorTips = view.findViewById(R_2.id.tv_error_tips);
        // Tapping the error view retries the whole load through the presenter.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.load();
            }
        });
        // Starting at offset 0 gives a transparent title-bar background, a fully visible large
        // title and hidden compact login-type texts.
        titleAlphaScrollChange(0);
        // Only landscape is adjusted at start. The portrait values in adapterScreenPortrait are
        // applied only on a later configuration change.
        Resources resources = activity.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adapterScreenLandscape();
            }
        }
    }

    private void adapterScreenPortrait() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Portrait uses 5dp side padding on both title bars and the content, and a 548dp-tall
        // error view, against 35dp and 183dp in landscape.
        llTitleBar.setPadding(Res.dip2px(activity, 5f), 0, Res.dip2px(activity, 5f), 0);
        rlSecondTitleBar.setPadding(Res.dip2px(activity, 5f), 0, Res.dip2px(activity, 5f), 0);
        llContentContainer.setPadding(Res.dip2px(activity, 5f), 0, Res.dip2px(activity, 5f), 0);
        ViewGroup.LayoutParams layoutParams = llErrorView.getLayoutParams();
        layoutParams.height = Res.dip2px(activity, 548);
        // Portrait always restores the icon; landscape always hides it.
        ivErrorIcon.setVisibility(View.VISIBLE);
    }

    private void adapterScreenLandscape() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Landscape widens the side padding to 35dp on all three containers, cuts the error view
        // to 183dp and removes the error icon from layout.
        llTitleBar.setPadding(Res.dip2px(activity, 35f), 0, Res.dip2px(activity, 35f), 0);
        rlSecondTitleBar.setPadding(Res.dip2px(activity, 35f), 0, Res.dip2px(activity, 35f), 0);
        llContentContainer.setPadding(Res.dip2px(activity, 35f), 0, Res.dip2px(activity, 35f), 0);
        ViewGroup.LayoutParams layoutParams = llErrorView.getLayoutParams();
        layoutParams.height = Res.dip2px(activity, 183);
        ivErrorIcon.setVisibility(View.GONE);
    }

    private void titleAlphaScrollChange(int scrollY) {
        // The offset is capped at MAX_SCROLL_TITLE_SHOW and turned into a 0..1 ratio. For example,
        // if 62dp is 124px, a scrollY of 62 gives 0.5: background alpha 127, large title 0.5 and
        // compact texts 0.5. Any scrollY of 124 or more gives 1: a solid background, a hidden
        // large title and fully shown compact texts.
        float alpha = (float) (Math.min(scrollY, MAX_SCROLL_TITLE_SHOW)) / (float) MAX_SCROLL_TITLE_SHOW;
        flTitleContainer.getBackground().setAlpha((int) (255 * alpha));
        tvAccountCenterTitle.setAlpha(1 - alpha);
        tvTitleBarCurrentLoginType.setAlpha(alpha);
        tvTitleBarCurrentLoginTypeTitle.setAlpha(alpha);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the view is created, a fresh presenter is bound to this fragment and the first
        // load starts; onDestroy detaches it.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        mPresenter.load();
    }

    @Override
    public void showError(String errorMsg) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Content and logout are swapped for the retry view. With no network, the presenter's
        // message is replaced by the generic network-retry text; otherwise errorMsg is shown as
        // given.
        llErrorView.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        tvErrorTips.setText(!NetworkUtils.isNetworkAvailable(activity)
                ? Res.getStringValue(activity, "tds_network_error_retry") : errorMsg);
    }

    @Override
    public void showToast(String message) {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        ToastUtils.showShort(getActivity(), message);
    }

    @Override
    public void showUnBindAccountDialog(final AccountBindBean bindBean, final boolean isLastBindAccount) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // 展示对应的邮箱/手机号/渠道名称
        String accountBindName;
        // TWITTER is labelled "X", phone and email use localized labels, and any other entry falls
        // back to its enum name.
        if (LoginEntryType.TWITTER == bindBean.getLoginEntryType()) {
            accountBindName = "X";
        } else if (LoginEntryType.PHONE == bindBean.getLoginEntryType()) {
            accountBindName = Res.getStringValue(activity, "xdg_login_type_phone");
        } else if (LoginEntryType.EMAIL == bindBean.getLoginEntryType()) {
            accountBindName = Res.getStringValue(activity, "xdg_login_type_email");
        } else {
            accountBindName = bindBean.getLoginEntryType().getName();
        }
        // isLastBindAccount switches the title, message and action text to delete-account wording.
        // onLeftClick carries the action, while close and right clicks do nothing here.
        AccountSimpleContentDialog dialog = AccountSimpleContentDialog.newInstance(Res.getStringValue(activity, isLastBindAccount ? "tds_delete_account_sure_title" : "tds_unbind_account_title"), isLastBindAccount ? Res.getStringValue(activity, "tds_unbind_delete_content", accountBindName) : Res.getStringValue(activity, "tds_unbind_content", accountBindName), Res.getStringValue(activity, isLastBindAccount ? "tds_delete_account_sure" : "tds_unbind_account"), Res.getStringValue(activity, "tds_cancel"), new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onLeftClick() {
                //解绑, 跳转验证码
                LoginEntryType loginEntryType = bindBean.getLoginEntryType();
                // Email, and phone outside the CN region, unbind through an OTP flow with no
                // second dialog. Every other entry, including phone in the CN region, gets the
                // second confirmation instead.
                if (LoginEntryType.EMAIL == loginEntryType || (LoginEntryType.PHONE == loginEntryType && !XDConfigManager.getInstance().isRegionTypeCN())) {
                    handleOtpLoginV2(bindBean);
                } else {
                    showConfirmUnBindAccountDialog(bindBean, isLastBindAccount);
                }
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showBindAccount(List<AccountBindBean> bindAccountBeanList) {
        // Every old row is removed before rebuilding, then one row per bean is added in list
        // order, so the row index always equals the list index.
        if (mLLBindContainer.getChildCount() > BIND_VIEW_START) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        mAccountBindBeanList = bindAccountBeanList;
        for (int index = 0; index < bindAccountBeanList.size(); index++) {
            AccountBindBean bindBean = mAccountBindBeanList.get(index);
            // Only the final row is flagged as last, which hides its separator. An empty list
            // leaves the container empty but still visible.
            mLLBindContainer.addView(constructorBindItemView(bindBean, index == bindAccountBeanList.size() - 1));
        }
        mLLBindContainer.setVisibility(View.VISIBLE);
        // Logout visibility follows an environment flag each time the list is shown.
        btnLogout.setVisibility(EnvHelper.isHideLogoutButton() ? View.GONE : View.VISIBLE);
        llErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showCurrentAccountInfo(XDGUser currentXDUser) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // A null user leaves the header texts as they were.
        if (currentXDUser == null) {
            return;
        }
        // The name is compared case-insensitively against entry names. A name that matches none,
        // or a null name (equalsIgnoreCase treats null as no match), is displayed unchanged.
        String loginType = currentXDUser.getLoginTypeEntryName();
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
        tvTitleBarCurrentLoginType.setText(loginType);
        // The same "(prefix)" text goes to both the header and the compact title bar. Locale.US
        // keeps the formatting independent of the device locale.
        String loginTypeTitle = String.format(Locale.US, "(%s)",
                Res.getStringValue(activity, "tds_current_account_prefix"));
        tvCurrentLoginTypeTitle.setText(loginTypeTitle);
        tvTitleBarCurrentLoginTypeTitle.setText(loginTypeTitle);
        tvCurrentUserId.setText(Res.getStringValue(activity, "tds_current_id", currentXDUser.getId()));
        View.OnClickListener copyIdListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched once and reused for later clicks; onDestroy clears it.
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // The copied id is the displayed text minus its first three characters. This
                // relies on the tds_current_id string putting exactly three characters before the
                // id.
                mClipboardManager.setText(tvCurrentUserId.getText().toString().substring(3));
                TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_copy_success"));
            }
        };
        // The id text and the copy icon share one listener.
        tvCurrentUserId.setOnClickListener(copyIdListener);
        ivCopyButton.setOnClickListener(copyIdListener);
    }

    @Override
    public void returnSignIn() {
        // Closing this dialog is the whole return to sign-in. It is called after an unbind that
        // logged the user out.
        dismissAllowingStateLoss();
    }

    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean bindBean, boolean isLastBindAccount) {

        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // This is the second step of unbinding, and only the right click acts: it hands the bean
        // to the presenter's handlerBindAccount. With isLastBindAccount, every label uses delete
        // wording.
        AccountConfirmDialog dialog = AccountConfirmDialog.newInstance(isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") : Res.getStringValue(activity, "tds_unbind_account"), isLastBindAccount ? Res.getStringValue(activity, "tds_delete_confirm_content") : Res.getStringValue(activity, "tds_unbind_confirm_Content"), Res.getStringValue(activity, "tds_cancel"), isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") : Res.getStringValue(activity, "tds_unbind_account_button"), isLastBindAccount ? Res.getStringValue(activity, "tds_delete") : Res.getStringValue(activity, "tds_confirm"), new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                mPresenter.handlerBindAccount(bindBean);
            }
        });
        dialog.show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean accountBindBean) {
        // Rows are found by the entry-name tag set in constructorBindItemView, and a freshly built
        // row is swapped in at the same index, replacing the list entry there too. After
        // removeViewAt the child count is one lower, so index == getChildCount() marks the final
        // row. With 4 rows, updating index 3 leaves 3 children, and 3 == 3 hides the separator.
        for (int index = 0; index < mLLBindContainer.getChildCount(); index++) {
            if (mLLBindContainer.getChildAt(index).getTag().equals(accountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(index);
                mAccountBindBeanList.set(index, accountBindBean);
                mLLBindContainer.addView(constructorBindItemView(accountBindBean, index == mLLBindContainer.getChildCount()), index);
            }
        }
    }

    @Override
    public void showDeleteAccountDialog() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // This is the first of two steps: the left click only opens showConfirmDeleteDialog, and
        // deleteAccount is reached only from that second dialog.
        AccountSimpleContentDialog dialog = AccountSimpleContentDialog.newInstance(Res.getStringValue(activity, "tds_delete_account_title"), Res.getStringValue(activity, "tds_delete_content"), Res.getStringValue(activity, "tds_delete_account_sure"), Res.getStringValue(activity, "tds_cancel"), new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onLeftClick() {
                showConfirmDeleteDialog();
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmDeleteDialog() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Only the right click deletes. The dialog is shown directly without keeping a reference.
        AccountConfirmDialog.newInstance(Res.getStringValue(activity, "tds_delete_account"), Res.getStringValue(activity, "tds_delete_confirm_content"), Res.getStringValue(activity, "tds_cancel"), Res.getStringValue(activity, "tds_delete_account"), Res.getStringValue(activity, "tds_delete"), new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                mPresenter.deleteAccount();
            }
        }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showConfirmLogoutDialog() {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        // The left click logs out through XDGAccount before this fragment dismisses itself; the
        // other buttons do nothing.
        AccountSimpleContentDialog dialog = AccountSimpleContentDialog.newInstance(Res.getStringValue(getActivity(), "xdg_logout_title"), Res.getStringValue(getActivity(), "xdg_logout_content_tips"), Res.getStringValue(getActivity(), "tds_button_confirm"), Res.getStringValue(getActivity(), "tds_cancel"), new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onLeftClick() {
                XDGAccount.logout();
                dismissAllowingStateLoss();
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if onViewCreated never ran, so it is detached only when present;
        // the cached clipboard is dropped as well.
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
        mClipboardManager = null;
    }

    private boolean isLastBindAccount() {
        // Counts entries marked bound and returns true only when exactly one is bound, for example
        // phone bound and email unbound. This is separate from the isLastBindAccount parameter of
        // constructorBindItemView, which marks the final row.
        int bindAccountCount = 0;
        for (AccountBindBean bindBean : mAccountBindBeanList) {
            if (bindBean.isBind()) {
                ++bindAccountCount;
            }
        }
        return bindAccountCount == 1;
    }

    /**
     * 构建绑定项View
     *
     * @param accountBindBean
     * @param isLastBindAccount 当isLastBindAccount 时不显示分割线
     */
    private View constructorBindItemView(final AccountBindBean accountBindBean, boolean isLastBindAccount) {
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The row is inflated with the container as parent for its layout params but not attached;
        // the caller adds it.
        View bindItemView = inflater.inflate(R_2.layout.item_account_bind_info, mLLBindContainer, false);
        ImageView ivLoginTypeLogo = bindItemView.findViewById(R_2.id.iv_login_type_logo);
        TextView tvLoginTypeTitle = bindItemView.findViewById(R_2.id.tv_login_type_title);
        TextView tvBindStatus = bindItemView.findViewById(R_2.id.tv_bind_status);
        Button btnHandleBind = bindItemView.findViewById(R_2.id.btn_handle_bind);
        View separateLine = bindItemView.findViewById(R_2.id.v_separate_line);

        // The title starts as the enum name, with TWITTER shown as "X".
        String loginType = accountBindBean.getLoginEntryType().getName();
        if (LoginEntryType.TWITTER == accountBindBean.getLoginEntryType()) {
            loginType = "X";
        }
        ivLoginTypeLogo.setImageResource(LoginEntriesHelper.getLoginEntryRes(activity, accountBindBean.getLoginEntryType(), true));
        String loginTypeTitle = loginType;
        // Phone and email swap in localized labels and append the bound openId in parentheses when
        // it is non-empty; other entries keep the name from above.
        if (LoginEntryType.PHONE == accountBindBean.getLoginEntryType()) {
            loginTypeTitle = Res.getStringValue(activity, "xdg_login_type_phone");
            if (!TextUtils.isEmpty(accountBindBean.getOpenId())) {
                loginTypeTitle += String.format(Locale.US, " (%s)", accountBindBean.getOpenId());
            }
        } else if (LoginEntryType.EMAIL == accountBindBean.getLoginEntryType()) {
            loginTypeTitle = Res.getStringValue(activity, "xdg_login_type_email");
            if (!TextUtils.isEmpty(accountBindBean.getOpenId())) {
                loginTypeTitle += String.format(Locale.US, " (%s)", accountBindBean.getOpenId());
            }
        }
        tvLoginTypeTitle.setText(loginTypeTitle);
        boolean isBind = accountBindBean.isBind();
        tvBindStatus.setVisibility(isBind ? View.VISIBLE : View.GONE);
        tvBindStatus.setText(Res.getStringValue(getActivity(), "xdg_bound"));
        TDSConfig.BindEntriesConfig bindEntriesConfig = accountBindBean.getAccountBindConfig();
        // The button appears only when the entry's config allows the action for its current state:
        // canUnBind == 1 when bound, canBind == 1 when unbound. A null config hides it in both
        // states.
        boolean canBindOrCanUnBind = isBind ? bindEntriesConfig != null && bindEntriesConfig.canUnBind == 1 : bindEntriesConfig != null && bindEntriesConfig.canBind == 1;
        btnHandleBind.setVisibility(canBindOrCanUnBind ? View.VISIBLE : View.GONE);
        // The text color resource and the label also follow the bind state.
        btnHandleBind.setTextColor(c_2.e(activity, isBind ? com.xd.intl.common.R_2.color.color_222222 : com.xd.intl.common.R_2.color.xdg_color_15c5ce));
        btnHandleBind.setText(Res.getStringValue(activity, isBind ? "tds_unbind" : "tds_bind"));
        separateLine.setVisibility(isLastBindAccount ? View.GONE : View.VISIBLE);
        btnHandleBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                // Bind state is read from the captured bean at click time; updateBindAccountStatus
                // rebuilds the row with a new bean when the status changes. Unbinding the only
                // bound entry is refused with a toast.
                if (accountBindBean.isBind()) {
                    if (isLastBindAccount()) {
                        showToast(Res.getStringValue(getActivity(), "xdg_cannot_unbind_last_account_tips"));
                        return;
                    }
                    showUnBindAccountDialog(accountBindBean, isLastBindAccount());
                } else {
                    // handleLoginV2 returns true when it has started its own auth or OTP flow;
                    // otherwise the presenter handles the bind.
                    if (handleLoginV2(accountBindBean)) {
                        return;
                    }
                    mPresenter.handlerBindAccount(accountBindBean);
                }

            }
        });
        // 以渠道名作为标记，用于更新绑定状态时查找
        bindItemView.setTag(accountBindBean.getLoginEntryType().getName());
        return bindItemView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapterScreenLandscape();
        } else {
            adapterScreenPortrait();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the task that authorize(this) may have launched. With no
        // auth task, the result reaches only the superclass.
        if (authTask != null) {
            authTask.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean handleLoginV2(AccountBindBean accountBindBean) {
        LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        // The auth SDK route applies only to binding TAP_TAP, STEAM or APPLE; an already bound
        // entry of those types falls through to the checks below.
        if (!accountBindBean.isBind()) {
            if (LoginEntryType.TAP_TAP == loginEntryType
                    || LoginEntryType.STEAM == loginEntryType
                    || LoginEntryType.APPLE == loginEntryType) {
                handleAuthLoginV2(accountBindBean);
                return true;
            }
        }
        // 邮箱或非国内区域的手机号走验证码绑定/解绑
        if ((LoginEntryType.EMAIL == loginEntryType || (LoginEntryType.PHONE == loginEntryType && !XDConfigManager.getInstance().isRegionTypeCN()))) {
            handleOtpLoginV2(accountBindBean);
            return true;
        }
        // For example, an unbound phone entry in the CN region matches neither test, so false
        // leaves the bind to the presenter.
        return false;
    }

    private void handleAuthLoginV2(AccountBindBean accountBindBean) {
        final LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        try {
            // Any exception from the factory ends the bind with an error toast before anything is
            // subscribed.
            authTask = LoginTaskFactory.INSTANCE.createAuthTask(loginEntryType);

        } catch (Exception exception) {
            showToast(Res.getStringValue(getActivity(), "tds_bind_error"));
            return;
        }
        // authorize receives this fragment, which is why onActivityResult forwards to authTask.
        // The loading toast appears when the subscription starts, and doFinally dismisses it after
        // success, error or disposal; results arrive on the main thread.
        authTask.authorize(this).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                TDSToastManager.instance().showLoading(getActivity());
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                TDSToastManager.instance().dismiss();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UnionToken>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(UnionToken unionToken) {
                        // The presenter receives the entry name together with the token to finish
                        // the bind.
                        mPresenter.handlerUnionToken(loginEntryType.getName(), unionToken);
                    }

                    @Override
                    public void onError(Throwable e) {
                        final Activity activity = getActivity();
                        // No toast is shown if the fragment has already lost its activity.
                        // Cancellation gets its own message, and other failures are split by
                        // network availability.
                        if (activity != null) {
                            String toast = null;
                            if (e instanceof LoginException.CancelException) {
                                toast = Res.getStringValue(activity, "tds_cancel_bind");
                            } else {
                                if (NetworkUtils.isNetworkAvailable(activity)) {
                                    toast = Res.getStringValue(activity, "tds_bind_error");
                                } else {
                                    toast = Res.getStringValue(activity, "tds_network_error_safe_retry");
                                }
                            }
                            showToast(toast);
                        }
                    }

                });
    }

    private OtpTask<BindStatusBean> getOtpTask(LoginEntryType loginEntryType, AccountBindBean accountBindBean) {
        // The OTP variant is chosen by type and state: a bound entry unbinds the openId it is
        // bound to, and an unbound one starts a new binding. Any type other than email or phone
        // yields null.
        OtpTask<BindStatusBean> otpTask = null;
        if (LoginEntryType.EMAIL == loginEntryType) {
            if (accountBindBean.isBind()) {
                otpTask = new OtpLoginImpl<>(new EmailOtpType.Unbinding(accountBindBean.getOpenId()));
            } else {
                otpTask = new OtpLoginImpl<>(EmailOtpType.Binding.INSTANCE);
            }
        } else if (LoginEntryType.PHONE == loginEntryType) {
            if (accountBindBean.isBind()) {
                otpTask = new OtpLoginImpl<>(new PhoneOtpType.Unbinding(accountBindBean.getOpenId()));
            } else {
                otpTask = new OtpLoginImpl<>(PhoneOtpType.Binding.INSTANCE);
            }
        }
        return otpTask;
    }

    private void handleOtpLoginV2(AccountBindBean accountBindBean) {
        final LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        final OtpTask<BindStatusBean> loginTask = getOtpTask(loginEntryType, accountBindBean);
        // Captured before the asynchronous flow, so the result is read against the state at the
        // moment the flow started.
        final boolean isBindingProcess = !accountBindBean.isBind();
        // A null task, meaning the entry is neither email nor phone, makes this call do nothing.
        if (loginTask != null) {
            loginTask.process(getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BindStatusBean>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BindStatusBean bindStatusBean) {
                            // For binding, success fires the user-status callback and a success
                            // toast, and failure with network shows the formatted error naming the
                            // entry. Failure without network keeps the network-retry text, and all
                            // three paths reload the list.
                            if (isBindingProcess) {
                                String showMessage = "tds_network_error_safe_retry";
                                boolean status = bindStatusBean.isStatus();
                                if (status) {
                                    // 4097: 绑定成功
                                    XDGAccount.getUserStatusChangeCallback().userStatusChange(4097, loginEntryType.getName().toUpperCase(Locale.US));
                                    showMessage = "tds_bind_success";
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                        showMessage = "tds_bind_error_reason_format";
                                        showToast(Res.getStringValue(getActivity(), showMessage, loginEntryType.getName()));
                                        mPresenter.load();
                                        return;
                                    }
                                }
                                showToast(Res.getStringValue(getActivity(), showMessage));
                                mPresenter.load();
                            } else {
                                // For unbinding, failures never reload the list: with network they
                                // show the unbind-error toast, and without it the network-retry
                                // text.
                                String showMessage = "tds_network_error_safe_retry";
                                boolean status = bindStatusBean.isStatus();
                                if (status) {
                                    // 4098: 解绑成功
                                    XDGAccount.getUserStatusChangeCallback().userStatusChange(4098, loginEntryType.getName().toUpperCase(Locale.US));
                                    showMessage = "tds_unbind_success";
                                    XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                                    // If the unbound entry has the same type the current user
                                    // signed in with, the user is logged out and this dialog
                                    // closes instead of reloading. For example, unbinding EMAIL
                                    // while signed in by EMAIL ends the session.
                                    if (currentXDUser != null && loginEntryType.getType() == currentXDUser.getLoginType()) {
                                        showToast(Res.getStringValue(getActivity(), "tds_unbind_success_return_sign"));
                                        XDGAccount.logout();
                                        returnSignIn();
                                        return;
                                    }
                                    // Otherwise the cached authorization for that entry type is
                                    // cleared before the list reloads.
                                    TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
                                    mPresenter.load();
                                    showToast(Res.getStringValue(getActivity(), showMessage));
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                        showMessage = "tds_unbind_error";
                                        showToast(Res.getStringValue(getActivity(), showMessage));
                                        return;
                                    }
                                    showToast(Res.getStringValue(getActivity(), showMessage));
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable throwable) {
                            String showMessage = "";
                            // These are failures of the OTP flow itself: cancellation gets its own
                            // message, and other errors are split by network availability.
                            if (throwable instanceof LoginException.CancelException) {
                                showMessage = Res.getStringValue(getActivity(), "tds_cancel_bind");
                            } else {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    showMessage = Res.getStringValue(getActivity(), "tds_bind_error");
                                } else {
                                    showMessage = Res.getStringValue(getActivity(), "tds_network_error_safe_retry");
                                }
                            }
                            showToast(showMessage);
                        }

                    });
        }
    }
}
