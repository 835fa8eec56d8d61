/*
 * Bridges the announcement SDK to native code. Both entry points parse a JSON string of extra
 * fields into a Map with Gson and build an AnnouncementConfig from it, the server code and the
 * channel. Inside XDGThreadHelper.runOnMainThread they then either open the announcement page or
 * ask whether unread announcements exist. Outcomes go to native methods tagged with the caller's
 * callbackID.
 */
package com.xd;

import android.app.Activity;

import com.xd.sdk.announcement.XDGAnnouncement;
import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.Callback;
import com.xd.sdk.common.callback.WebActionCallback;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.Map;

public class XDGAnnouncementUE {
    private static final String TAG = "XDGAnnouncementUE";

    // Open Announcement Page
    public static void openPage(
            Activity gameActivity,
            // Announcement config
            String serverCode,
            String channel,
            String extraJsonString,
            int callbackID
    )
    {
        // The JSON parsing and config building happen inside the posted block, not on the caller's
        // thread.
        XDGThreadHelper.runOnMainThread(() -> {
            // Build Announcement Config
            Map extra = GsonUtils.json2Obj(extraJsonString, Map.class);

            AnnouncementConfig config = AnnouncementConfig.newBuilder()
                    .setServerCode(serverCode)
                    .setChannel(channel)
                    .setExtra(extra)
                    .build();

            // Open Announcement Page
            XDGAnnouncement.openPage(gameActivity, config, new WebActionCallback() {
                // Every action the page reports is forwarded with its status and info map
                // unchanged, all tagged with the same callbackID.
                @Override
                public void onAction(int status, Map<String, ?> info) {
                    // Report result
                    onPageAction(status, info, callbackID);
                }
            });
        });
    }

    // Request Unread Count Or State
    public static void requestUnread(
            Activity gameActivity,
            // Announcement config
            String serverCode,
            String channel,
            String extraJsonString,
            int callbackID
    )
    {
        XDGThreadHelper.runOnMainThread(() -> {
            // Build Announcement Config
            Map extra = GsonUtils.json2Obj(extraJsonString, Map.class);

            AnnouncementConfig config = AnnouncementConfig.newBuilder()
                .setServerCode(serverCode)
                .setChannel(channel)
                .setExtra(extra)
                .build();

            // Request Unread
            XDGAnnouncement.requestUnread(gameActivity, config, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result, XDGError error) {
                    // The error path is checked first, so a response carrying an error is reported
                    // only as a failure.
                    if (error != null) {
                        // Report Error
                        onUnreadFail(error, callbackID);
                    } else {
                        // A null Boolean counts as "no unread" instead of being unboxed, which
                        // would throw a NullPointerException. For example, result null gives
                        // isUnread false.
                        boolean isUnread = result != null && result;
                        // Report Success
                        onUnreadSuccess(isUnread, callbackID);
                    }
                }
            });
        });
    }

    /**
     * Native receivers for page actions and unread results. info is the SDK's map and error is the
     * XDGError object.
     */
    public static native void onPageAction(int action, Object info, int callbackId);
    public static native void onUnreadSuccess(boolean isUnread, int callbackId);
    public static native void onUnreadFail(Object error, int callbackId);
}
