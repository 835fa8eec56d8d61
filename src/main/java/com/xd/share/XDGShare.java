package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

/**
 * XDGShare is responsible for Share data.
 */
public class XDGShare {

    /**
     * image share
     */
    public static void share(Activity activity, int target, Uri uri, final XDGShareCallback callback) {
        // Every overload forwards its arguments unchanged to the AbsShareLib instance. The int
        // target is the same code that isTargetInstalled takes.
        AbsShareLib.getInstance().share(activity, target, uri, callback);
    }

    /**
     * url share
     */
    public static void share(Activity activity, int target, String linkUrlString, final XDGShareCallback callback) {
        AbsShareLib.getInstance().share(activity, target, linkUrlString, callback);
    }

    /**
     * url share with message
     */
    public static void share(Activity activity, int target, String linkUrlString, String message, final XDGShareCallback callback) {
        AbsShareLib.getInstance().share(activity, target, linkUrlString, message, callback);
    }

    /**
     * image data share
     */
    public static void share(Activity activity, int target, byte[] imageData, final XDGShareCallback callback) {
        AbsShareLib.getInstance().share(activity, target, imageData, callback);
    }

    /**
     * 校验第三方的相关app是否已安装
     *
     * @param activity activity
     * @param target   share target
     * @return whether the target app is installed
     */
    public static boolean isTargetInstalled(Activity activity, int target) {
        // The result depends only on the target code. Which codes are recognised is decided by the
        // AbsShareLib implementation.
        return AbsShareLib.getInstance().isTargetInstalled(activity, target);
    }
}
