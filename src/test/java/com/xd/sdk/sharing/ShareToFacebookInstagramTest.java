/*
 * Shares through XDGShareUE to Facebook and Instagram and plays each app's answer back with
 * SharePlatforms.answer, as an activity result on the share activity for the request it sent.
 * Facebook requests carry fb_* extras. Instagram requests wrap the real post intent in
 * EXTRA_INTENT, which is why a chooser handler is registered first. RESULT_OK gives success unless
 * the data holds fb_error, RESULT_CANCELED gives a cancel, and the unlisted code 5 gives a -4
 * failure that names the code.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine shares to Facebook (share dialog) and Instagram (system share sheet); their results reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookInstagramTest {

    @Test
    public void shareToFacebookAndInstagram() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        SharePlatforms.install("com.facebook.katana", "com.instagram.android");
        // The system package is made to handle ACTION_CHOOSER so that the Instagram share sheet
        // can resolve.
        SharePlatforms.handles("android", Intent.ACTION_CHOOSER, null);

        // Facebook: image data as a photo post
        XDGShareUE.share_Facebook(game, 1, null, SharePlatforms.png(), null, null, null);
        Activity share = SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.facebook.katana");
        assertEquals("photo", request.getStringExtra("fb_kind"));
        // Each media entry carries a photo: prefix before the content uri of the image written to
        // sharing_pictures.
        assertTrue(request.getStringArrayListExtra("fb_media").get(0).startsWith("photo:content://com.xd.sdk.fileprovider/sharing_pictures/"));
        // The app id must match the Facebook app id that the SDK holds for this game.
        assertEquals("100000000000001", request.getStringExtra("fb_app_id"));
        SharePlatforms.answer(share, request, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), SharePlatforms.engineGot("nativeOnSuccess", 1));

        // Facebook: a link with a quote, which the player closes
        XDGShareUE.share_Facebook(game, 2, null, null, null, "https://game.example/event", "Join us");
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.facebook.katana");
        assertEquals("https://game.example/event", request.getStringExtra("fb_link"));
        assertEquals("Join us", request.getStringExtra("fb_quote"));
        // A cancelled result with no data gives nativeOnCancel for share 2.
        SharePlatforms.answer(share, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("nativeOnCancel", 2);

        // Facebook: a video that fails to upload
        XDGShareUE.share_Facebook(game, 3, null, null, SharePlatforms.file("clip.mp4"), null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.facebook.katana");
        assertEquals("video", request.getStringExtra("fb_kind"));
        // RESULT_OK alone is not success: an fb_error extra turns it into a -4 failure wrapping a
        // FacebookException with that message.
        SharePlatforms.answer(share, request, Activity.RESULT_OK, new Intent().putExtra("fb_error", "upload failed"));
        assertEquals(List.of(-4, "Share Facebook failed, com.facebook.FacebookException: upload failed"),
                SharePlatforms.engineGot("nativeOnFailed", 3));

        // Instagram: a screenshot through the share sheet, posted
        XDGShareUE.share_Instagram(game, 4, null, SharePlatforms.file("shot.png"), null, null);
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.instagram.android");
        Intent post = request.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", post.getType());
        assertEquals("content://com.xd.sdk.fileprovider/sharing_files/shot.png",
                post.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class).toString());
        SharePlatforms.answer(share, request, Activity.RESULT_OK, null);
        SharePlatforms.engineGot("nativeOnSuccess", 4);

        // Instagram: a video the player backs out of, then one that ends with an unknown result
        XDGShareUE.share_Instagram(game, 5, null, null, null, SharePlatforms.file("clip.mp4"));
        share = SharePlatforms.shareActivity();
        request = SharePlatforms.sentTo("com.instagram.android");
        assertEquals("video/*", request.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getType());
        SharePlatforms.answer(share, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("nativeOnCancel", 5);
        XDGShareUE.share_Instagram(game, 6, null, null, SharePlatforms.png(), null);
        share = SharePlatforms.shareActivity();
        // Result code 5 is neither OK nor cancelled, and the failure message names it.
        SharePlatforms.answer(share, SharePlatforms.sentTo("com.instagram.android"), 5, null);
        assertEquals(List.of(-4, "Instagram share failed: resultCode 5"), SharePlatforms.engineGot("nativeOnFailed", 6));
    }
}
