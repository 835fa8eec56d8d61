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

/** The engine posts to TapTap through the TapTap wrapper; the app's answer is known at once. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTapTapTest {

    @Test
    public void shareToTapTap() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.taptap");
        SharePlatforms.handles("com.taptap", Intent.ACTION_SEND, "text/plain");

        // a text post with its topic and group
        XDGShareUE.share_TapTap(game, 1, "Boss down", "Finally", null, null, "1001", "label-7", "42,43", null);
        SharePlatforms.shareActivity();
        Intent post = SharePlatforms.sentTo("com.taptap");
        assertEquals("Boss down", post.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Finally", post.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("42,43", post.getStringExtra("hashtag_ids"));
        assertEquals("label-7", post.getStringExtra("group_label_id"));
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // image data: this TapTap takes no images
        XDGShareUE.share_TapTap(game, 2, null, null, null, SharePlatforms.png(), "1001", null, null, null);
        SharePlatforms.shareActivity();
        assertEquals(List.of(-4, "TapTap version outdated"), SharePlatforms.engineGot("nativeOnFailed", 2));

        // without the game's TapTap app id
        XDGShareUE.share_TapTap(game, 3, "Boss down", null, null, null, null, null, null, null);
        SharePlatforms.shareActivity();
        assertEquals(List.of(-1, "TapTap app id not set"), SharePlatforms.engineGot("nativeOnFailed", 3));
    }
}
