/*
 * Bridges share requests from native code to XDGShare: each public method posts the share onto the
 * main thread's looper and returns at once, before the share runs. The caller's callbackId is
 * captured in a callback built by createShareCallback, which forwards cancel, failure and success
 * to the matching native method with the same id. Native code can therefore match results to its
 * own requests only through that id.
 */
package com.xd;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.xd.share.XDGShare;
import com.xd.share.callback.XDGShareCallback;

public class XDShareUEIO {
    public static void shareImage(final Activity activity, final int platform, final String path, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the path variant checks for null; it reports through the same native
                // failure path as any other error, so the caller sees onFail(callbackId, -1,
                // "image is null").
                if (path == null) {
                    createShareCallback(callbackId).shareFailed("image is null");
                    return;
                }
                XDGShare.share(activity, platform, Uri.parse(path), createShareCallback(callbackId));
            }
        });
    }

    public static void shareImage(final Activity activity, final int platform, final byte[] data, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, data, createShareCallback(callbackId));
            }
        });
    }

    /**
     * A new callback is built for every request, so each share reports only to the id it was
     * started with.
     */
    private static XDGShareCallback createShareCallback(final int callbackId) {
        XDGShareCallback callback = new XDGShareCallback() {
            @Override
            public void shareCancel() {
                XDShareUEIO.onCancel(callbackId);
            }

            @Override
            public void shareFailed(String msg) {
                // Every failure is reported with error code -1; the only detail the native side
                // gets is the message string.
                XDShareUEIO.onFail(callbackId, -1, msg);
            }

            @Override
            public void shareSuccess() {
                XDShareUEIO.onSuccess(callbackId);
            }
        };

        return callback;
    }

    /**
     * The native methods are declared here but implemented in native code, so their names and
     * signatures must not change unless the native side changes with them.
     */
    public static native void onCancel(int callbackId);

    public static native void onFail(int callbackId, int errCode, String errStr);

    public static native void onSuccess(int callbackId);

    public static void shareUrl(final Activity activity, final int platform, final String url, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, url, createShareCallback(callbackId));
            }
        });
    }

    public static void shareUrlWithMessage(final Activity activity, final int platform, final String url, final String message, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, url, message, createShareCallback(callbackId));
            }
        });
    }

}
