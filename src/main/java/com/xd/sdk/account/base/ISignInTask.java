package com.xd.sdk.account.base;

import android.content.Intent;

/**
 * sign in task.
 *
 */
public interface ISignInTask {
    /**
     * Do login task.
     */
    void login();

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Release held references.
     */
    void release();
}
