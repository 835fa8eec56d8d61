package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine shares to a QQ friend and to QZone; QQ's answers reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class ShareToQQTest {

    @Test
    public void shareToQQFriendAndQZone() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.tencent.mobileqq");

        // image data to a friend: saved for the share, handed to QQ, removed once QQ is done
        XDGShareUE.share_QQ(game, 1, 0, null, null, SharePlatforms.png(), null, null, null, null, null, null);
        Activity share = SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.tencent.mobileqq");
        assertEquals(5, request.getIntExtra("req_type", 0));
        File image = new File(request.getStringExtra("imageLocalUrl"));
        assertTrue(image.exists());
        SharePlatforms.answer(share, request, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));
        assertFalse(image.exists());

        // a link to QZone, which the player leaves
        XDGShareUE.share_QQ(game, 2, 1, null, null, null, null, "https://game.example/event", "Event", "Join", null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.tencent.mobileqq");
        assertEquals("https://game.example/event", request.getStringExtra("targetUrl"));
        SharePlatforms.answer(share, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("nativeOnCancel", 2);

        // a video to QZone that QQ fails to post
        XDGShareUE.share_QQ(game, 3, 1, null, null, null, SharePlatforms.file("clip.mp4"), null, null, null, null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.tencent.mobileqq");
        assertEquals(4, request.getIntExtra("req_type", 0));
        SharePlatforms.answer(share, request, Activity.RESULT_OK,
                new Intent().putExtra("qq_error_code", -30).putExtra("qq_error_msg", "upload failed"));
        assertEquals(List.of(-4, "QQ share failed, code: -30, msg: upload failed"), SharePlatforms.engineGot("nativeOnFailed", 3));

        // a link without a title is refused before QQ opens
        XDGShareUE.share_QQ(game, 4, 0, null, null, null, null, "https://game.example/event", null, null, null, null);
        SharePlatforms.shareActivity();
        assertEquals(List.of(-1, "QQ link title is empty"), SharePlatforms.engineGot("nativeOnFailed", 4));
    }
}
