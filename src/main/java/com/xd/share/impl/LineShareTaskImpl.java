package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

/**
 * LINE分享
 */
public class LineShareTaskImpl implements IShareTask {

    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;
    /**
     * Channel name for the broadcast manager; the same name is used to register, and to unregister
     * both in the receiver and in release.
     */
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";
    /**
     * Result code the receiver treats as success; any other code, including LINE_SHARE_FAIL, is
     * reported as a failure with an empty message.
     */
    public static final int LINE_SHARE_SUCCESS = 0;
    public static final int LINE_SHARE_FAIL = 1;
    public LineShareTaskImpl(ShareFragment shareFragment, XDGShareCallback shareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = shareCallback;
    }

    /**
     * LINE results come through the broadcast receiver, not through activity results, so nothing
     * is forwarded here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask task) {
        // 分享LINE需要确保 Activity 是存活的。
        final Activity activity = shareFragment.getActivity();
        // Returns before the receiver is registered and reports a failure.
        if (!ActivityUtils.isActivityAlive(activity)) {
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("LINE share failed: activity is not alive.");
            }
            return;
        }

        // Unregisters itself after its first call, so one registration gives at most one callback
        // from the receiver.
        SimpleLocalBroadcastManager.BroadcastReceiver lineShareReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> params) {
                if (xdgShareCallback != null) {
                    if (resultCode == LINE_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else {
                        xdgShareCallback.shareFailed("");
                    }
                }

                // 回调之后，注销广播
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        // 注册广播
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).registerReceiver(lineShareReceiver);

        Intent intent;
        try {
            ShareHolder shareHolder = task.holder();
            try {
                switch (shareHolder.getShareType()) {
                    // Type 4: the image Uri is resolved to a file path, which is appended to the
                    // msg/image route.
                    case 4: {
                        Uri imageUri = shareHolder.getImageUri();
                        if (imageUri == null) {
                            throw new IllegalArgumentException("share image uri is null.");
                        } else {
                            String matchedRealFilePath = createLINEShareImage(activity, imageUri);
                            String uri = "line://msg/image" + matchedRealFilePath;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            activity.startActivity(intent);
                            if (xdgShareCallback != null) {
                                xdgShareCallback.shareSuccess();
                            }
                        }
                    } break;
                    // Types 3 and 1 build the same text: the message, a space, then the link, with
                    // either part left out when it is empty.
                    case 3:
                    case 1: {
                        StringBuilder buffer = new StringBuilder();
                        String message = shareHolder.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            buffer.append(message);
                        }

                        String urlString = shareHolder.getLinkUrlString();
                        if (!TextUtils.isEmpty(urlString)) {
                            if (buffer.length() > 0) {
                                // 添加分隔符。
                                buffer.append(' ');
                            }
                            buffer.append(urlString);
                        }
                        String encodeUrl = Uri.encode(buffer.toString(), ":/");
                        Uri lineUri = Uri.parse("line://msg/text/" + encodeUrl);
                        intent = new Intent(Intent.ACTION_VIEW, lineUri);
                        // Request code 0; the result is not read, since onActivityResult is empty.
                        activity.startActivityForResult(intent, 0);
                        if (xdgShareCallback != null) {
                            xdgShareCallback.shareSuccess();
                        }
                    } break;
                    default: {
                        // Thrown so that the catch below reports unsupported types the same way as
                        // any other failure.
                        throw new IllegalArgumentException("Unsupported share type: " + shareHolder.getShareType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (xdgShareCallback != null) {
                    xdgShareCallback.shareFailed("LINE share failed: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed(e.getMessage());
            }
        }
    }

    /**
     * Returns the file path FileUtils matches for the Uri, or the Uri's own path when no match is
     * found; a null Uri gives null.
     */
    private String createLINEShareImage(Activity activity, Uri imageUri) {
        String createAbsolutePath = imageUri == null ? null : imageUri.getPath();
        if (imageUri == null) {
            XDLogger.w("your share uri is null.");
            return null;
        }

        // 获取 imageUri 对应的文件路径，获取不到时使用 Uri 的 path
        String matchedRealFilePath = FileUtils.getMatchedPath(activity, imageUri);

        if (matchedRealFilePath != null) {
            createAbsolutePath = matchedRealFilePath;
        }
        return createAbsolutePath;
    }
}
