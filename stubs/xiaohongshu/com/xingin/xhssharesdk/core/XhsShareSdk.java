// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.core): shareNote checks the note and
// starts the Xiaohongshu app with it in extras "xhs_*" (local files as content URIs of the
// registered FileProvider authority, readable by the app); the app answers with a broadcast of
// the action in extra "xhs_result_action", carrying xhs_error_code (0 done, -20400003 cancelled)
// and xhs_error_msg, which reaches the share callback.
package com.xingin.xhssharesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class XhsShareSdk {
    private static final int ERROR_NOT_REGISTERED = -20400001;
    private static final int ERROR_NOTE_EMPTY = -20400002;

    private static String appId;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;
    private static BroadcastReceiver receiver;

    private XhsShareSdk() {
    }

    public static void registerApp(Context context, String id, XhsShareGlobalConfig globalConfig, XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onError(ERROR_NOT_REGISTERED, "app id is empty", null);
            }
            return;
        }
        appId = id;
        config = globalConfig == null ? new XhsShareGlobalConfig() : globalConfig;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        ArrayList<String> images = new ArrayList<>();
        if (note != null && note.getImageInfo() != null && note.getImageInfo().images != null) {
            for (XhsImageResourceBean bean : note.getImageInfo().images) {
                images.add(toShared(context, bean.url));
            }
        }
        String video = note == null || note.getVideoInfo() == null ? null : toShared(context, note.getVideoInfo().video.url);
        if (appId == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "app is not registered");
        } else if (images.isEmpty() && video == null) {
            fail(sessionId, ERROR_NOTE_EMPTY, "note has no image or video");
        } else {
            Context app = context.getApplicationContext();
            String action = app.getPackageName() + ".xhs.share.RESULT." + sessionId;
            if (receiver != null) {
                app.unregisterReceiver(receiver);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    app.unregisterReceiver(this);
                    receiver = null;
                    int code = intent.getIntExtra("xhs_error_code", 0);
                    if (code == 0) {
                        if (shareCallback != null) {
                            shareCallback.onSuccess(sessionId);
                        }
                    } else {
                        fail(sessionId, code, intent.getStringExtra("xhs_error_msg"));
                    }
                }
            };
            ContextCompat.registerReceiver(app, receiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
            context.startActivity(new Intent("com.xingin.xhs.action.SHARE_NOTE").setPackage(XhsShareSdkTools.XHS_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra("xhs_app_id", appId)
                    .putExtra("xhs_title", note.getTitle())
                    .putExtra("xhs_content", note.getContent())
                    .putStringArrayListExtra("xhs_images", images)
                    .putExtra("xhs_video", video)
                    .putExtra("xhs_result_action", action));
        }
        return sessionId;
    }

    private static void fail(String sessionId, int code, String message) {
        XhsShareCallback callback = shareCallback;
        if (callback != null) {
            String text = message == null ? "" : message;
            callback.onError2(sessionId, code, code, text, null);
            callback.onError(sessionId, code, text, null);
        }
    }

    /** A local file becomes a content URI of the registered authority that the app may read. */
    private static String toShared(Context context, String path) {
        if (path == null || config == null || config.getFileProviderAuthority() == null) {
            return path;
        }
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        Uri uri = FileProvider.getUriForFile(context, config.getFileProviderAuthority(), file);
        context.grantUriPermission(XhsShareSdkTools.XHS_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
