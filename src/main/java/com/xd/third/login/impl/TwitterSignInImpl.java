/*
 * Runs Twitter login through a separate auth activity, which reports back on a local broadcast
 * channel named "twitter". Code 0 is success, carrying a token and a secret. Any other code is a
 * failure, with an optional error message. The receiver unregisters itself after one message. The
 * result is delivered by broadcast, so onActivityResult does nothing.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.sdk.account.base.AbstractSignInTask;
import com.xd.sdk.account.callback.AuthorizationCallback;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.ui.TwitterAuthActivity;

import java.util.Map;

public class TwitterSignInImpl extends AbstractSignInTask {

    public TwitterSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] Twitter SignIn");
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        SimpleLocalBroadcastManager broadCaster = SimpleLocalBroadcastManager.getBroadCastManager("twitter");
        // Removes a receiver left by an earlier login so only one is listening for the outcome.
        broadCaster.unRegisterReceiver();
        broadCaster.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int code, Map<String, Object> message) {
                // There is no separate cancel case; every non-zero code is reported to
                // signInFailed.
                if (code == 0) {
                    mCallback.signInSuccess(LoginEntryType.TWITTER, new SignInToken(LoginEntryType.TWITTER.getType(), message.get("xdg_twitter_token").toString(), message.get("xdg_twitter_secret").toString()));
                } else {
                    String errMsg = "";
                    // With no message map or no "errMsg" entry, the failure is reported with an
                    // empty string.
                    if(message !=null && message.containsKey("errMsg")){
                        errMsg = (String)message.get("errMsg");
                    }
                    mCallback.signInFailed(LoginEntryType.TWITTER, errMsg);
                }
                broadCaster.unRegisterReceiver();
            }
        });

        Activity activity = mFragment.getActivity();
        activity.startActivity(new Intent(activity, TwitterAuthActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
