// Stand-in for the Facebook share SDK (com.facebook.share.widget.ShareDialog): show() checks the
// content and starts the Facebook app (com.facebook.katana) for a result with it in extras "fb_*";
// the app's result comes back through the registered CallbackManager: RESULT_CANCELED or extra
// "completionGesture" = "cancel" is a cancel, extra "fb_error" an error, else the post is done.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    static final int REQUEST_CODE = 0xface + 1;
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;
    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED || (data != null && "cancel".equals(data.getStringExtra("completionGesture")))) {
                callback.onCancel();
            } else if (data != null && data.hasExtra("fb_error")) {
                callback.onError(new FacebookException(data.getStringExtra("fb_error")));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent<?, ?> content, Mode mode) {
        Bundle bundle = content == null ? null : content.toBundle();
        String error = null;
        if (bundle == null) {
            error = "The share content is empty or incomplete";
        } else if (!isFacebookInstalled()) {
            error = "The Facebook app is not installed";
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(new FacebookException(error));
            }
            return;
        }
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FACEBOOK_PACKAGE)
                .putExtras(bundle)
                .putExtra("fb_app_id", FacebookSdk.getApplicationId())
                .putExtra("fb_mode", mode.name());
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private boolean isFacebookInstalled() {
        try {
            return activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
