/*
 * Base for sign-in tasks: it keeps the fragment and callback given at construction, reports the
 * start of sign-in from login, and drops both references in release.
 */
package com.xd.sdk.account.base;

import android.app.Fragment;

import com.xd.sdk.account.callback.AuthorizationCallback;

/**
 * Abstract Sign In Task. 列出登录的公共逻辑
 *
 */
public abstract class AbstractSignInTask implements ISignInTask {
    protected Fragment mFragment;
    protected AuthorizationCallback mCallback;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInStart();//提供登录开始回调
    }

    @Override
    public void release() {
        // Once this runs, login must not be called again, because it dereferences mCallback.
        mCallback = null;
        mFragment = null;
    }
}
