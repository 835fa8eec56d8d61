/*
 * Guest sign-in that needs no external authorization: login reports start, builds a guest
 * SignInToken from the session's guest unique ID and a UID, and reports success in the same call.
 * In the CN region a non-empty guest ID kept by the older SDK replaces the UID. release clears the
 * callback, so login must not be called afterwards.
 */
package com.xd.intl.account.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.XDConfigManager;

/**
 * The Guest login.
 * <p>
 *     1: get uid
 *     2: get old guid
 */
public class GuestSignInImpl implements ISignInTask {

    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInStart();
        String uniqueID = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        String uid = GUIDHelper.INSTANCE.getUID();
        // 如果是大陆版本 获取当前的本地版本的旧saveId
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String oldGuest = OldSdkGuestIDHelper.getOldGuestID();
            uid = TextUtils.isEmpty(oldGuest) ? uid : oldGuest;
        }
        // uniqueID fills the second slot and uid the last; the four slots between them are empty
        // strings.
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(), uniqueID, "", "", "", "", uid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        mCallback = null;
    }
}
