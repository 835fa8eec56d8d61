// Stand-in for the Weibo SDK (com.sina.weibo.sdk.openapi): creates the game's Weibo handle. A share
// starts Weibo (package com.sina.weibo) for a result (request code 10001) with the post in extras
// "wb_*"; Weibo's result intent carries "wb_err_code" (0 done, 1 cancelled, other an error with
// "wb_err_msg"); no result intent is a cancel.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public final class WBAPIFactory {
    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPIImpl(context);
    }

    private static final class WBAPIImpl implements IWBAPI {
        private static final String WEIBO_PACKAGE = "com.sina.weibo";
        private final Context context;
        private AuthInfo authInfo;

        WBAPIImpl(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            // With Weibo missing and clientOnly false, no web share page is offered, unlike the
            // real SDK, which falls back to sharing on the web.
            if (authInfo == null || message == null || (clientOnly && !isWBAppInstalled())) {
                return;
            }
            Intent intent = new Intent("com.sina.weibo.sdk.action.SHARE").setPackage(WEIBO_PACKAGE)
                    .putExtra("wb_app_key", authInfo.getAppKey())
                    .putExtra("wb_caller_package", activity.getPackageName());
            if (message.textObject != null) {
                intent.putExtra("wb_text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("wb_image", message.imageObject.imageData);
            }
            if (message.videoSourceObject != null) {
                intent.putExtra("wb_video", message.videoSourceObject.videoPath);
            }
            if (message.superGroupObject != null) {
                intent.putExtra("wb_super_group", message.superGroupObject.sgName)
                        .putExtra("wb_super_group_section", message.superGroupObject.secName)
                        .putExtra("wb_super_group_extras", message.superGroupObject.sgExtParam);
            }
            activity.startActivityForResult(intent, 10001);
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (callback == null) {
                return;
            }
            int code = data == null ? 1 : data.getIntExtra("wb_err_code", 1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(code, data.getStringExtra("wb_err_msg"), null));
            }
        }
    }
}
