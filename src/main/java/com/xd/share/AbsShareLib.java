/*
 * The package-private contract behind XDGShare. It has four share overloads, for an image Uri, a
 * link, a link with a message, and raw image bytes, and each one reports through an
 * XDGShareCallback. isTargetInstalled checks whether a target is installed. getInstance always
 * returns XDShareCore's instance.
 */
package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

/**
 * The share library behind XDGShare: one instance per process, XDShareCore.
 */
abstract class AbsShareLib {

    static AbsShareLib getInstance() {
        return XDShareCore.getInstance();
    }

    abstract void share(Activity activity, int target, Uri imageUri, XDGShareCallback callback);

    abstract void share(Activity activity, int target, String linkUrlString, XDGShareCallback callback);

    abstract void share(Activity activity, int target, String linkUrlString, String message, XDGShareCallback callback);

    abstract void share(Activity activity, int target, byte[] imageData, XDGShareCallback callback);

    abstract boolean isTargetInstalled(Activity activity, int target);
}
