// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.douyin): holds the app's config and
// creates the handle. A share starts Douyin (com.ss.android.ugc.aweme, else its lite app) with the
// request in extras "dy_*", naming the caller's package and entry activity; Douyin answers by
// starting that entry activity with extras dy_type (4 for a share), dy_error_code (0 done, -2
// cancelled), dy_error_msg and dy_sub_error_code, which handleIntent turns into the answer.
// Mixed image and video posts need Douyin version code 1700 or later.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;
    private static boolean debuggable;

    private DouYinOpenApiFactory() {
    }

    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null || TextUtils.isEmpty(openConfig.clientKey)) {
            return false;
        }
        config = openConfig;
        return true;
    }

    public static void setDebuggable(boolean value) {
        debuggable = value;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity);
    }

    private static final class Api implements DouYinOpenApi {
        private static final String[] PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
        private static final int MIX_SHARE_VERSION = 1700;
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        private PackageInfo installed() {
            for (String name : PACKAGES) {
                try {
                    return activity.getPackageManager().getPackageInfo(name, 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            return null;
        }

        @Override
        public boolean isAppInstalled() {
            return installed() != null;
        }

        @Override
        public boolean isAppSupportMixShare() {
            PackageInfo info = installed();
            return info != null && info.versionCode >= MIX_SHARE_VERSION;
        }

        @Override
        public boolean share(Share.Request request) {
            PackageInfo info = installed();
            IMediaObject media = request == null || request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
            if (config == null || info == null || media == null || media.paths() == null || media.paths().isEmpty()) {
                return false;
            }
            Intent intent = new Intent("com.ss.android.ugc.aweme.action.SHARE").setPackage(info.packageName)
                    .putExtra("dy_client_key", config.clientKey)
                    .putExtra("dy_caller_package", activity.getPackageName())
                    .putExtra("dy_caller_entry", request.callerLocalEntry)
                    .putExtra("dy_media_kind", media.kind())
                    .putStringArrayListExtra("dy_media_paths", media.paths())
                    .putExtra("dy_new_share", request.newShare)
                    .putExtra("dy_debug", debuggable);
            if (request.shareParam != null && request.shareParam.titleObject != null) {
                intent.putExtra("dy_title", request.shareParam.titleObject.title);
            }
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (handler == null) {
                return false;
            }
            // Only a share answer (type 4) is recognised here, and anything else goes to
            // onErrorIntent; the SDK's handleIntent also turns an authorization answer into a
            // response for onResp.
            if (intent == null || intent.getIntExtra("dy_type", 0) != 4) {
                handler.onErrorIntent(intent);
                return false;
            }
            Share.Response resp = new Share.Response();
            resp.errorCode = intent.getIntExtra("dy_error_code", 0);
            resp.errorMsg = intent.getStringExtra("dy_error_msg");
            resp.subErrorCode = intent.getIntExtra("dy_sub_error_code", 0);
            resp.extras = intent.getExtras();
            handler.onResp(resp);
            return true;
        }
    }
}
