/*
 * Pairs views with presenters for two screens: sign-in, which shows a list of login entries, and
 * account safety, which shows the current user, bound accounts and unbind or delete dialogs. Each
 * presenter receives its view through attachView and drops it through unAttachView, so view calls
 * are meant to happen between those two calls.
 */
package com.xd.sdk.account.base;

import com.xd.sdk.account.bean.AccountBindBean;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.account.v2.domain.model.UnionToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

import java.util.List;

public interface AccountContract {
    /**
     * Display side of sign-in; showSignIn receives the entries already chosen for display.
     */
    interface AccountSignInView {

        void showSignIn(List<LoginEntryType> loginEntries);

        void dismissSignIn();

        void showToast(String msg);

        void showDistributionLogo();

    }

    /**
     * Takes a login configuration, picks the entries to show and starts sign-in for the one the
     * user chose.
     */
    interface AccountSignInPresenter {
        /**
         * 根据登录配置过滤登录入口
         */
        void filterLoginEntries(LoginEntriesConfig loginEntriesConfig);

        /**
         * 登录
         */
        void login(LoginEntryType loginEntryType);

        /**
         * Returns sign-in to a state where another attempt can start.
         */
        void resetLoginStatus();

        void attachView(AccountSignInView signInView);

        void unAttachView();
    }

    /**
     * Display side of account safety, with one pair of show and confirm dialogs each for unbind,
     * delete and logout.
     */
    interface AccountSafeView {

        /**
         * 显示账号安全信息
         *
         * @param data
         */
        void showCurrentAccountInfo(XDGUser data);

        /**
         * 显示所有绑定的账号信息
         *
         * @param data
         */
        void showBindAccount(List<AccountBindBean> data);

        /**
         * 解绑的时候从server端返回的状态值,true:允许解绑，false:不允许解绑
         */
        void showUnBindAccountDialog(AccountBindBean accountBindBean, boolean unbindStatus);

        /**
         * Receives the same bean type shown by showBindAccount, so one row can be refreshed after
         * its bind flag changes.
         */
        void updateBindAccountStatus(AccountBindBean accountBindBean);

        void showError(String message);

        void returnSignIn();

        void showToast(String msg);

        void showDeleteAccountDialog();

        void showConfirmLogoutDialog();

        void showConfirmUnBindAccountDialog(AccountBindBean accountBindBean, boolean unbindStatus);

        void showConfirmDeleteDialog();


    }

    /**
     * Loads account safety data and handles bind, unbind and delete actions.
     */
    interface AccountSafePresenter {

        /**
         * 加载安全视图的数据
         */
        void load();

        /**
         * Takes the token obtained for the login type given as a string.
         */
        void handlerUnionToken(String type, UnionToken unionToken);

        void handlerBindAccount(AccountBindBean accountBindBean);

        void attachView(AccountSafeView signInView);

        void unAttachView();

        void deleteAccount();

    }
}
