/*
 * Runs three Weibo shares in order: image data with text, a video file, and plain text. Each is
 * answered through SharePlatforms.answer with a result code and wb_err_code / wb_err_msg extras.
 * In these cases, RESULT_OK with wb_err_code 0 reaches nativeOnSuccess and RESULT_CANCELED reaches
 * nativeOnCancel. RESULT_OK with a nonzero wb_err_code reaches nativeOnFailed with error code -4.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine posts to Weibo; Weibo's answers reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeiboTest {

    @Test
    public void shareToWeibo() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.sina.weibo");

        // text and image data to a super group
        XDGShareUE.share_Weibo(game, 1, "New season", null, SharePlatforms.png(), null, "Demo Game", "News", "ext=1");
        Activity share = SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.sina.weibo");
        assertEquals("New season", request.getStringExtra("wb_text"));
        // Image data travels as raw bytes in wb_image. The video below is passed as a content URI
        // instead.
        assertNotNull(request.getByteArrayExtra("wb_image"));
        assertEquals("Demo Game", request.getStringExtra("wb_super_group"));
        SharePlatforms.answer(share, request, Activity.RESULT_OK, new Intent().putExtra("wb_err_code", 0));
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // a video the player leaves unposted
        XDGShareUE.share_Weibo(game, 2, null, null, null, SharePlatforms.file("clip.mp4"), null, null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.sina.weibo");
        assertEquals("content://com.xd.sdk.fileprovider/sharing_files/clip.mp4", request.getParcelableExtra("wb_video", android.net.Uri.class).toString());
        SharePlatforms.answer(share, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("nativeOnCancel", 2);

        // text Weibo refuses
        XDGShareUE.share_Weibo(game, 3, "Hello", null, null, null, null, null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.sina.weibo");
        SharePlatforms.answer(share, request, Activity.RESULT_OK, new Intent().putExtra("wb_err_code", 2).putExtra("wb_err_msg", "rejected"));
        // The answer gives no detail extra, and the message shows it as the literal text "detail:
        // null".
        assertEquals(List.of(-4, "Weibo share failed, errorCode: 2, errorMsg: rejected, detail: null"),
                SharePlatforms.engineGot("nativeOnFailed", 3));
    }
}
