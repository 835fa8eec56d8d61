package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;
import com.xd.sdk.sharing.bridge.WXShareEntryActivity;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine shares to a WeChat chat and to the timeline; WeChat answers through its entry activity. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeChatTest {

    @Test
    public void shareToWeChatChatAndTimeline() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.tencent.mm");

        // a link with a thumbnail given as data, to a chat
        XDGShareUE.share_WeChat(game, 1, 0, null, null, null, "https://game.example/event", "Event", "Join", null, SharePlatforms.png());
        SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.tencent.mm");
        assertEquals("webpage", request.getStringExtra("wx_media_kind"));
        assertEquals("https://game.example/event", request.getStringExtra("wx_media"));
        assertEquals(0, request.getIntExtra("wx_scene", -1));
        assertNotNull(request.getByteArrayExtra("wx_thumb"));
        weChatAnswers(request, 0, null);
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // a screenshot file to the timeline, handed over as a content URI; the player cancels
        XDGShareUE.share_WeChat(game, 2, 1, "My score", SharePlatforms.file("shot.png"), null, null, null, null, null, null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.tencent.mm");
        assertEquals("content://com.xd.sdk.fileprovider/sharing_files/shot.png", request.getStringExtra("wx_media"));
        assertEquals(1, request.getIntExtra("wx_scene", -1));
        weChatAnswers(request, -2, null);
        SharePlatforms.engineGot("nativeOnCancel", 2);

        // text that WeChat fails to send
        XDGShareUE.share_WeChat(game, 3, 0, "Hello", null, null, null, null, null, null, null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.tencent.mm");
        assertEquals("text", request.getStringExtra("wx_media_kind"));
        weChatAnswers(request, -3, "send failed");
        assertEquals(List.of(-4, "WeChat share failed, code: -3, msg: send failed"), SharePlatforms.engineGot("nativeOnFailed", 3));

        // an image on the web is refused: WeChat takes local images only
        XDGShareUE.share_WeChat(game, 4, 0, null, "https://game.example/shot.png", null, null, null, null, null, null);
        SharePlatforms.shareActivity();
        assertEquals(List.of(-1, "WeChat share not support network image"), SharePlatforms.engineGot("nativeOnFailed", 4));

        // the player comes back from WeChat without sending
        XDGShareUE.share_WeChat(game, 5, 0, "Hello", null, null, null, null, null, null, null);
        Activity share = SharePlatforms.shareActivity();
        SharePlatforms.sentTo("com.tencent.mm");
        SharePlatforms.comeBackTo(share);
        SharePlatforms.engineGot("nativeOnCancel", 5);
    }

    /** WeChat starts <game package>.wxapi.WXEntryActivity with its answer to the request. */
    private static void weChatAnswers(Intent request, int errCode, String errStr) {
        Intent answer = new Intent().setClassName(request.getStringExtra("wx_caller_package"),
                        request.getStringExtra("wx_caller_package") + ".wxapi.WXEntryActivity")
                .putExtra("wx_command", request.getIntExtra("wx_command", 0))
                .putExtra("wx_err_code", errCode)
                .putExtra("wx_err_str", errStr);
        ActivityInfo entry = SharePlatforms.app().getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertEquals(WXShareEntryActivity.class.getName(), entry.targetActivity);
        SharePlatforms.open(WXShareEntryActivity.class, answer);
    }
}
