/*
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which no public registry
 * serves. It keeps only what the SDK calls: the switch that allows the QQ SDK to read device
 * information, and sharing to QQ friends and QZone. A share starts QQ (package
 * com.tencent.mobileqq) for a result with the share's bundle in its extras; QQ's answer comes back
 * through onActivityResultData: RESULT_CANCELED is a cancel, an extra "qq_error_code" (with
 * "qq_error_msg") an error, anything else the share done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static Boolean installedCache;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    /** The stand-in reads no device data, so the player's consent changes nothing. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return TextUtils.isEmpty(appId) || context == null ? null : new Tencent(appId, context);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return createInstance(appId, context);
    }

    /** Forgets what was learnt about the installed QQ, so the next check looks again. */
    public static synchronized void resetQQAppInfoCache() {
        installedCache = null;
    }

    public synchronized boolean isQQInstalled(Context context) {
        if (installedCache == null) {
            try {
                installedCache = context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                installedCache = false;
            }
        }
        return installedCache;
    }

    /** To a friend: an image (req_type 5, imageLocalUrl) or a link (req_type 1, targetUrl and title). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        boolean valid = type == 5 ? !TextUtils.isEmpty(params.getString("imageLocalUrl"))
                : type == 1 && !TextUtils.isEmpty(params.getString("targetUrl")) && !TextUtils.isEmpty(params.getString("title"));
        start(activity, params, listener, valid, REQUEST_QQ_SHARE);
    }

    /** To QZone: text and images (req_type 3) or a video (req_type 4, videoPath). */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 3);
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        boolean valid = type == 4 ? !TextUtils.isEmpty(params.getString("videoPath"))
                : type == 3 && (!TextUtils.isEmpty(params.getString("summary")) || (images != null && !images.isEmpty()));
        start(activity, params, listener, valid, REQUEST_QZONE_SHARE);
    }

    /** To QZone: a link (req_type 1, targetUrl). */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        boolean valid = params.getInt("req_type", 1) == 1 && !TextUtils.isEmpty(params.getString("targetUrl"));
        start(activity, params, listener, valid, REQUEST_QZONE_SHARE);
    }

    private void start(Activity activity, Bundle params, IUiListener listener, boolean valid, int requestCode) {
        if (!valid) {
            if (listener != null) {
                listener.onError(new UiError(-6, "share params are invalid"));
            }
            return;
        }
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(-4, "QQ is not installed"));
            }
            return;
        }
        Intent intent = new Intent("com.tencent.mobileqq.action.SHARE").setPackage(QQ_PACKAGE)
                .putExtras(params)
                .putExtra("appid", appId)
                .putExtra("caller_package", context.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra("qq_error_code")) {
            listener.onError(new UiError(data.getIntExtra("qq_error_code", -1), data.getStringExtra("qq_error_msg")));
        } else {
            listener.onComplete(data == null ? null : data.getExtras());
        }
        return true;
    }
}
