/*
 * Drives the engine's Twitter and LINE share calls end to end. Each share call opens a share
 * activity. The test takes the intent that activity sent to the target package and feeds a result
 * back through SharePlatforms.answer. It then checks which native callback the engine got for that
 * request id. Ids 1 to 5 are distinct, so each engineGot check matches exactly one share. Each
 * step reads the share activity and sent intent produced by the call just before it, so the steps
 * depend on their order.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine shares to Twitter (tweet composer) and LINE (share sheet); the results reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTwitterLineTest {

    @Test
    public void shareToTwitterAndLine() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.twitter.android", "jp.naver.line.android");

        // Twitter: text and a link, tweeted
        XDGShareUE.share_Twitter(game, 1, "Join me", null, null, "https://game.example/event");
        Activity share = SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.twitter.android");
        // The text and the link are joined by a single space into one EXTRA_TEXT: "Join me" plus "
        // " plus the URL.
        assertEquals("Join me https://game.example/event", request.getStringExtra(Intent.EXTRA_TEXT));
        SharePlatforms.answer(share, request, Activity.RESULT_OK, null);
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // Twitter: image data, the player backs out; then a tweet ending with an unknown result
        XDGShareUE.share_Twitter(game, 2, null, null, SharePlatforms.png(), null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.twitter.android");
        // Image data is not sent as bytes: the tweet intent carries a content URI under the
        // com.xd.sdk.fileprovider authority, so Twitter reads the picture through that provider.
        assertTrue(request.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString().startsWith("content://com.xd.sdk.fileprovider/"));
        SharePlatforms.answer(share, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("nativeOnCancel", 2);
        XDGShareUE.share_Twitter(game, 3, "gg", null, null, null);
        share = SharePlatforms.shareActivity();
        // Result code 3 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it takes the failure
        // path. There the raw code appears in the message and the engine gets error code -4.
        SharePlatforms.answer(share, SharePlatforms.sentTo("com.twitter.android"), 3, null);
        assertEquals(List.of(-4, "Twitter share failed, resultCode: 3, unknown error"), SharePlatforms.engineGot("nativeOnFailed", 3));

        // LINE: text and a link through the share sheet
        XDGShareUE.share_Line(game, 4, "Join me", null, null, "https://game.example/event");
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("jp.naver.line.android");
        // The intent sent to LINE wraps the real send intent under EXTRA_INTENT, so the text is
        // read one level down.
        assertEquals("Join me https://game.example/event",
                request.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        SharePlatforms.answer(share, request, Activity.RESULT_OK, null);
        SharePlatforms.engineGot("nativeOnSuccess", 4);

        // LINE: image data as an image
        XDGShareUE.share_Line(game, 5, null, null, SharePlatforms.png(), null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("jp.naver.line.android");
        Intent post = request.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", post.getType());
        assertTrue(post.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString().startsWith("content://com.xd.sdk.fileprovider/sharing_pictures/"));
        SharePlatforms.answer(share, request, Activity.RESULT_OK, null);
        SharePlatforms.engineGot("nativeOnSuccess", 5);
    }
}
