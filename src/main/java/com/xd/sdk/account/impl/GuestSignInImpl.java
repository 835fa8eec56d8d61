/*
 * Guest sign-in that needs no outside authorization. login reports the start, builds a SignInToken
 * from the session's guest unique ID plus a legacy guest ID, and reports success at once through
 * the callback. login must not run after release, because mCallback is used without a null check.
 */
package com.xd.sdk.account.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.xd.sdk.account.base.ISignInTask;
import com.xd.sdk.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.common.utils.OldSdkGuestIDHelper;
import com.xd.sdk.common.utils.XDConfigManager;

public class GuestSignInImpl implements ISignInTask {
    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        this.mCallback = callback;
    }


    /**
     * Guest sign-in involves no activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login() {
        mCallback.signInStart();
        String guestUniqueId = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        String oldSdkGuestId = GUIDHelper.INSTANCE.getUID();
        // In the CN region, a non-empty ID from OldSdkGuestIDHelper replaces the GUIDHelper value.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            final String tempId = OldSdkGuestIDHelper.getOldGuestID();
            if (!TextUtils.isEmpty(tempId)) {
                oldSdkGuestId = tempId;
            }
        }
        // Fields other than the type, guest ID and legacy ID are empty strings.
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(), guestUniqueId, "", "", "", "", oldSdkGuestId));
    }

    @Override
    public void release() {
        mCallback = null;
    }
}
