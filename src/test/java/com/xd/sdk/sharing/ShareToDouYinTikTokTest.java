/*
 * Shares through XDGShareUE to Douyin and TikTok with both apps installed and checks the request
 * intent sent to each package. douYinAnswers and tikTokAnswers then open the SDK's own entry or
 * result activity named in the request, with an error code, as the platform app would on its
 * return. Each share has its own id, and SharePlatforms.engineGot checks the engine callback
 * reported for that id. Code 0 gives success, Douyin's -2 gives a cancel, and TikTok's 10005 gives
 * a -4 failure with its code and message; a stay-in broadcast also completes a TikTok share.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;
import com.xd.sdk.sharing.impl.douyin.DouYinEntryActivity;
import com.xd.sdk.sharing.impl.tiktok.TikTokShareActivity;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine shares to Douyin and TikTok; each app answers to the activity the request names. */
@RunWith(RobolectricTestRunner.class)
public class ShareToDouYinTikTokTest {

    @Test
    public void shareToDouYinAndTikTok() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.ss.android.ugc.aweme", "com.zhiliaoapp.musically");

        // Douyin: image data with a title, as a mixed post
        XDGShareUE.share_DouYin(game, 1, "New season", null, SharePlatforms.png(), null);
        SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.ss.android.ugc.aweme");
        assertEquals("mix", request.getStringExtra("dy_media_kind"));
        assertTrue(request.getStringArrayListExtra("dy_media_paths").get(0).startsWith("content://com.xd.sdk.fileprovider/sharing_pictures/"));
        assertEquals("New season", request.getStringExtra("dy_title"));
        douYinAnswers(request, 0);
        // An empty list means a success is reported with no arguments.
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // Douyin: a video the player cancels
        XDGShareUE.share_DouYin(game, 2, null, null, null, SharePlatforms.file("clip.mp4"));
        SharePlatforms.shareActivity();
        douYinAnswers(SharePlatforms.sentTo("com.ss.android.ugc.aweme"), -2);
        // engineGot is called to require the cancel callback; its arguments are not checked.
        SharePlatforms.engineGot("nativeOnCancel", 2);

        // TikTok: a video, posted
        XDGShareUE.share_TikTok(game, 3, null, null, null, SharePlatforms.file("clip.mp4"));
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.zhiliaoapp.musically");
        assertEquals("VIDEO", request.getStringExtra("tt_media_type"));
        // The client key sent to TikTok must match the one the SDK holds for this game.
        assertEquals("tt-demo-client", request.getStringExtra("tt_client_key"));
        tikTokAnswers(request, 0, null);
        SharePlatforms.engineGot("nativeOnSuccess", 3);

        // TikTok: image data the app fails to open
        XDGShareUE.share_TikTok(game, 4, null, null, SharePlatforms.png(), null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.zhiliaoapp.musically");
        assertEquals("IMAGE", request.getStringExtra("tt_media_type"));
        tikTokAnswers(request, 10005, "media not found");
        List<Object> failed = SharePlatforms.engineGot("nativeOnFailed", 4);
        assertEquals(-4, failed.get(0));
        // startsWith is used because more text may follow the code and message.
        assertTrue(failed.get(1).toString().startsWith("TikTok share failed, code: 10005, msg: media not found"));

        // TikTok: the player stays in TikTok after posting, which TikTok announces
        XDGShareUE.share_TikTok(game, 5, null, null, null, SharePlatforms.file("clip.mp4"));
        SharePlatforms.shareActivity();
        SharePlatforms.sentTo("com.zhiliaoapp.musically");
        // No result activity is opened here; the stay-in broadcast alone has to make share 5
        // succeed.
        SharePlatforms.broadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        SharePlatforms.engineGot("nativeOnSuccess", 5);
    }

    /** Douyin starts the entry activity the request names, with its answer. */
    private static void douYinAnswers(Intent request, int errorCode) {
        // The request must name the SDK's DouYinEntryActivity, and the answer targets the caller
        // package and entry taken from the request, so a wrong name there fails to open.
        assertEquals(DouYinEntryActivity.class.getCanonicalName(), request.getStringExtra("dy_caller_entry"));
        // dy_type 4 marks the answer as a share response.
        SharePlatforms.open(DouYinEntryActivity.class, new Intent()
                .setClassName(request.getStringExtra("dy_caller_package"), request.getStringExtra("dy_caller_entry"))
                .putExtra("dy_type", 4).putExtra("dy_error_code", errorCode));
    }

    /** TikTok starts the result activity the request names, with its answer. */
    private static void tikTokAnswers(Intent request, int errorCode, String message) {
        // The request must name TikTokShareActivity as its result activity, and the answer is
        // opened in the caller package that the request gives.
        assertEquals(TikTokShareActivity.class.getName(), request.getStringExtra("tt_result_activity"));
        SharePlatforms.open(TikTokShareActivity.class, new Intent()
                .setClassName(request.getStringExtra("tt_caller_package"), request.getStringExtra("tt_result_activity"))
                .putExtra("tt_error_code", errorCode).putExtra("tt_error_msg", message));
    }
}
