/*
 * Hands a share to TwitterShareActivity by starting it with the holder's message, link and image
 * Uri as string extras, then waits for the result on the TWITTER_SHARE_BROADCAST channel. share
 * checks the activity first, then registers a receiver that maps a result code to success, cancel
 * or failure and unregisters itself after one result. If building or starting the intent throws,
 * the failure is reported and the receiver removed at once; release also removes it.
 */
package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

/**
 * Twitter分享
 */
public class TwitterShareTaskImpl implements IShareTask {

    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";
    /**
     * Codes the receiver checks: 0 is success and 1 is cancel; any other code, not just -1, is
     * treated as a failure.
     */
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_CANCEL = 1;
    public static final int TWITTER_SHARE_FAIL = -1;

    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;

    public TwitterShareTaskImpl(ShareFragment shareFragment, XDGShareCallback shareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = shareCallback;
    }

    /**
     * The result comes back through the broadcast, so activity results are not used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask task) {
        // 分享Twitter会启动新的Activity，需要检测 Activity 状态。
        final Activity activity = shareFragment.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("activity is finishing.");
            }
            return;
        }

        SimpleLocalBroadcastManager.BroadcastReceiver twitterShareReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> params) {
                if (xdgShareCallback != null) {
                    if (resultCode == TWITTER_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else if (resultCode == TWITTER_SHARE_CANCEL) {
                        xdgShareCallback.shareCancel();
                    } else {
                        // The failure text is the "reason" entry of params; with null params it is
                        // "Unknown error.", and a map without that key passes null.
                        String reason = (params != null) ? (String) params.get("reason") : "Unknown error.";
                        xdgShareCallback.shareFailed(reason);
                    }
                }
                // 回调之后，注销广播
                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        // 注册广播
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).registerReceiver(twitterShareReceiver);

        try {
            ShareHolder shareHolder = task.holder();
            Intent data = new Intent(activity, TwitterShareActivity.class);
            // Only non-empty values are added, so a missing or empty field leaves its extra out of
            // the intent.
            if (!TextUtils.isEmpty(shareHolder.getMessage())) {
                data.putExtra("message_extra_params", shareHolder.getMessage());
            }
            if (!TextUtils.isEmpty(shareHolder.getLinkUrlString())) {
                data.putExtra("uri_extra_params", shareHolder.getLinkUrlString());
            }
            if (shareHolder.getImageUri() != null) {
                data.putExtra("image_uri_extra_params", shareHolder.getImageUri().toString());
            }
            activity.startActivity(data);
        } catch (Exception e) {
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("");
            }
            // The receiver only unregisters itself once it gets a result, so it is removed here
            // when the share never started.
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
        }

    }


}
