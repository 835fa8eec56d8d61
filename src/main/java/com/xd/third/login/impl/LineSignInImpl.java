/*
 * Runs LINE login by starting a separate auth activity and waiting for its outcome on a local
 * broadcast channel named "line". The result never comes back through onActivityResult, so that
 * method is empty. The receiver maps the code to success, cancel or failure. It unregisters itself
 * after the first message, so each login gets exactly one callback.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.ui.LineAuthActivity;

import java.util.Map;

public class LineSignInImpl extends AbstractSignInTask {
    private static final String TAG = "LineSignInImpl";

    public LineSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Line SignIn");
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        SimpleLocalBroadcastManager broadCaster = SimpleLocalBroadcastManager.getBroadCastManager("line");
        // Clearing any earlier receiver first keeps a repeated login from leaving two receivers
        // that would both report.
        broadCaster.unRegisterReceiver();
        broadCaster.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int code, Map<String, Object> message) {
                // Code 1 means success, -1 means cancel, and any other code is a failure with an
                // empty message.
                if (code == 1) {
                    Log.d(TAG, "line sign in success");
                    // On success the message must hold both the token and secret entries, because
                    // toString is called on each without a null check.
                    mCallback.signInSuccess(LoginEntryType.LINE, new SignInToken(LoginEntryType.LINE.getType(), message.get("xdg_line_token").toString(), message.get("xdg_line_secret").toString()));
                } else if (code == -1) {
                    Log.d(TAG, "line sign in cancel");
                    mCallback.signInCancel(LoginEntryType.LINE);
                } else {
                    Log.d(TAG, "line sign in error");
                    mCallback.signInFailed(LoginEntryType.LINE, "");
                }
                // The receiver removes itself after handling one result, so later broadcasts on
                // this channel are ignored until the next login.
                broadCaster.unRegisterReceiver();
            }
        });

        Activity activity = mFragment.getActivity();
        activity.startActivity(new Intent(activity, LineAuthActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
