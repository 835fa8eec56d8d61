/*
 * Implements the AbsShareLib operations as a lazily created singleton. Each share variant builds a
 * fresh ShareTask from the activity, sets an image Uri, a link, or a link with a message, and
 * hands it the target and callback. Raw image bytes are first saved to the cache through
 * BitmapUtil and are shared as an image Uri only once the asynchronous callback returns a
 * non-empty string. isTargetInstalled maps target codes to package names and looks them up with
 * the PackageManager.
 */
package com.xd.share;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.utils.BitmapUtil;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.ShareTask;

class XDShareCore extends AbsShareLib {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile XDShareCore instance;

    @Override
    void share(Activity activity, int target, Uri imageUri, final XDGShareCallback callback) {
        new ShareTask(activity)
                .setImageUri(imageUri)
                .share(target, callback);
    }

    @Override
    void share(Activity activity, int target, String linkUrlString, final XDGShareCallback callback) {
        new ShareTask(activity)
                .setLinkUrlString(linkUrlString)
                .share(target, callback);
    }

    @Override
    void share(Activity activity, int target, String linkUrlString, String message, final XDGShareCallback callback) {
        new ShareTask(activity)
                .setLinkUrlStringWithMessage(linkUrlString, message)
                .share(target, callback);
    }

    @Override
    void share(final Activity activity, final int target, byte[] imageData, final XDGShareCallback shareCallback) {
        BitmapUtil.saveImageDataInCache(activity, imageData, new Callback<String>() {
            @Override
            public void onCallback(String imageUriStr, XDGError error) {
                // A null or empty string counts as failure; it is reported only when shareCallback
                // is non-null, using the message of the returned error.
                if (TextUtils.isEmpty(imageUriStr)) {
                    if (shareCallback != null) {
                        shareCallback.shareFailed("imageData parse fail: " + error.getMessage());
                    }
                } else {
                    // The cached location string is parsed back into a Uri, so the byte-array
                    // share follows the same ShareTask path as the Uri variant.
                    new ShareTask(activity)
                            .setImageUri(Uri.parse(imageUriStr))
                            .share(target, shareCallback);
                }
            }
        });
    }

    public static XDShareCore getInstance() {
        if (instance == null) {
            synchronized (XDShareCore.class) {
                if (instance == null) {
                    instance = new XDShareCore();
                }
            }
        }
        return instance;
    }

    @Override
    boolean isTargetInstalled(Activity activity, int target) {
        boolean isInstalled = false;
        PackageManager packageManager = activity.getPackageManager();
        try {
            // Codes 0, 2 and 1 each map to one package name; any other target returns false
            // without a lookup.
            if (target == 0) {
                PackageInfo info = packageManager
                        .getPackageInfo("com.facebook.katana", 0);
                isInstalled = info != null;
            } else if (target == 2) {
                PackageInfo info = packageManager
                        .getPackageInfo("com.twitter.android", 0);
                isInstalled = info != null;
            } else if (target == 1) {
                PackageInfo info = packageManager
                        .getPackageInfo("jp.naver.line.android", 0);
                isInstalled = info != null;
            }

        } catch (Exception e) {
            // 抛出找不到的异常，说明还没有安装
        }
        return isInstalled;
    }
}
