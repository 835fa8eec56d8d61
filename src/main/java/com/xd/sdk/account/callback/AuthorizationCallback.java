/*
 * Receives every outcome of a sign-in attempt: start, success with a token, cancel and failure
 * with a message, plus the results of the phone bind and phone sign-in flows.
 */
package com.xd.sdk.account.callback;

import com.xd.sdk.account.bean.BindStatusBean;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

public interface AuthorizationCallback {
    /**
     * 授权失败
     * @param loginEntryType
     * @param message
     */
    void signInFailed(LoginEntryType loginEntryType, String message);

    /**
     * 授权登录成功
     * @param loginEntryType
     * @param signInToken
     */
    void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken);

    /**
     * 已经取消授权
     * @param loginEntryType
     */
    void signInCancel(LoginEntryType loginEntryType);

    /**
     * 开始授权
     */
    void signInStart();

    /**
     * Unlike signInFailed, which gets only a String, the phone results carry an XDGError next to
     * their payload.
     */
    void onPhoneBindStatusResult(BindStatusBean data, XDGError error);

    void onPhoneSignInResult(SignInToken token, XDGUser user, XDGError error);

}
