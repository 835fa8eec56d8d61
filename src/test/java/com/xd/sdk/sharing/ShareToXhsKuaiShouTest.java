/*
 * Xiaohongshu and Kuaishou answer by broadcast rather than by activity result. Each request intent
 * names the action to answer with (xhs_result_action or kwai_result_action). The test broadcasts
 * an intent with that action, carrying an error code and optionally a message. The two apps use
 * different codes: for XHS, 0 reaches nativeOnSuccess and -20400003 reaches nativeOnCancel. For
 * Kuaishou, 1 reaches nativeOnSuccess and -1 reaches nativeOnCancel. The other codes used here
 * reach nativeOnFailed with error code -4 and a message naming the app, the code and the app's
 * message.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine posts notes to Xiaohongshu and videos or pictures to Kuaishou; each app answers by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ShareToXhsKuaiShouTest {

    @Test
    public void shareToXhsAndKuaiShou() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.xingin.xhs", "com.smile.gifmaker");

        // Xiaohongshu: a note with a title and a screenshot
        XDGShareUE.share_XHS(game, 1, "Boss down", "Finally", SharePlatforms.file("shot.png"), null, null);
        SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.xingin.xhs");
        assertEquals("Boss down", request.getStringExtra("xhs_title"));
        // One screenshot file becomes a one-element list of content URI strings under
        // sharing_files.
        assertEquals(List.of("content://com.xd.sdk.fileprovider/sharing_files/shot.png"), request.getStringArrayListExtra("xhs_images"));
        // The answer's action is copied from the request, so the broadcast is tied to this
        // particular share.
        SharePlatforms.broadcast(new Intent(request.getStringExtra("xhs_result_action")).putExtra("xhs_error_code", 0));
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // Xiaohongshu: a video note the player cancels, then one the app rejects
        XDGShareUE.share_XHS(game, 2, null, null, null, null, SharePlatforms.file("clip.mp4"));
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.xingin.xhs");
        // -20400003 reaches nativeOnCancel, not nativeOnFailed.
        SharePlatforms.broadcast(new Intent(request.getStringExtra("xhs_result_action")).putExtra("xhs_error_code", -20400003));
        SharePlatforms.engineGot("nativeOnCancel", 2);
        // Image data rather than a file; only the mapping of the rejection code is checked here.
        XDGShareUE.share_XHS(game, 3, null, null, null, SharePlatforms.png(), null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.xingin.xhs");
        SharePlatforms.broadcast(new Intent(request.getStringExtra("xhs_result_action"))
                .putExtra("xhs_error_code", -20400010).putExtra("xhs_error_msg", "note rejected"));
        assertEquals(List.of(-4, "XHS share failed, code: -20400010, msg: note rejected"), SharePlatforms.engineGot("nativeOnFailed", 3));

        // Kuaishou: a video with tags, posted
        XDGShareUE.share_KuaiShou(game, 4, null, null, null, SharePlatforms.file("clip.mp4"), new String[]{"game", "#fun"});
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.smile.gifmaker");
        // Each tag gets a leading # unless it already has one, and the tags are joined with no
        // separator: "game" becomes "#game", "#fun" stays, giving "#game#fun".
        assertEquals("#game#fun", request.getStringExtra("kwai_tag"));
        assertEquals(List.of("content://com.xd.sdk.fileprovider/sharing_files/clip.mp4"), request.getStringArrayListExtra("kwai_media"));
        // Kuaishou's success code is 1, not XHS's 0.
        SharePlatforms.broadcast(new Intent(request.getStringExtra("kwai_result_action")).putExtra("kwai_error_code", 1));
        SharePlatforms.engineGot("nativeOnSuccess", 4);

        // Kuaishou: a picture the player cancels, then one the app fails on
        XDGShareUE.share_KuaiShou(game, 5, null, null, SharePlatforms.png(), null, null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.smile.gifmaker");
        // -1 reaches nativeOnCancel.
        SharePlatforms.broadcast(new Intent(request.getStringExtra("kwai_result_action")).putExtra("kwai_error_code", -1));
        SharePlatforms.engineGot("nativeOnCancel", 5);
        XDGShareUE.share_KuaiShou(game, 6, null, SharePlatforms.file("shot.png"), null, null, null);
        SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.smile.gifmaker");
        SharePlatforms.broadcast(new Intent(request.getStringExtra("kwai_result_action"))
                .putExtra("kwai_error_code", -10).putExtra("kwai_error_msg", "upload failed"));
        // -10 is neither success nor cancel, so it fails with -4, and the message embeds the code
        // and kwai_error_msg.
        assertEquals(List.of(-4, "KuaiShou share failed, code: -10, msg: upload failed"), SharePlatforms.engineGot("nativeOnFailed", 6));
    }
}
