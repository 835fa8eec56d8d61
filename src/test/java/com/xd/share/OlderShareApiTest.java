/*
 * Exercises the older per-target share calls the way an engine would. Targets 0, 1 and 2 report
 * not installed until their packages are installed. After that, each share's request intent to the
 * platform is caught and answered as the platform would answer it, and the callback the engine got
 * is checked. The last argument of each XDShareUEIO call is a request number that engineGot
 * matches later, so every share here uses a different number. Facebook and Twitter reply through
 * an activity result. For LINE the test reads the started intent's URI, and no answer is sent.
 */
package com.xd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDShareUEIO;
import com.xd.share.bridge.TwitterShareActivity;

import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An older game shares to Facebook (0), LINE (1) and Twitter (2) through XDShareUEIO. */
@RunWith(RobolectricTestRunner.class)
public class OlderShareApiTest {

    @Test
    public void olderGameSharesImagesAndLinks() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        // Every target reports false before install, so a check that ignored the installed
        // packages would fail here.
        assertEquals(List.of(false, false, false), List.of(XDGShare.isTargetInstalled(game, 0),
                XDGShare.isTargetInstalled(game, 1), XDGShare.isTargetInstalled(game, 2)));
        SharePlatforms.install("com.facebook.katana", "jp.naver.line.android", "com.twitter.android");
        assertEquals(List.of(true, true, true), List.of(XDGShare.isTargetInstalled(game, 0),
                XDGShare.isTargetInstalled(game, 1), XDGShare.isTargetInstalled(game, 2)));

        // Facebook: a screenshot by its path goes as a photo
        XDShareUEIO.shareImage(game, 0, SharePlatforms.file("shot.png"), 1);
        ShadowLooper.idleMainLooper();
        Intent request = SharePlatforms.sentTo("com.facebook.katana");
        assertEquals("photo", request.getStringExtra("fb_kind"));
        // The screenshot path was decoded into an 8 by 8 bitmap and sent to Facebook as a single
        // photo entry.
        assertEquals(List.of("photo:bitmap 8x8"), request.getStringArrayListExtra("fb_media"));
        SharePlatforms.answer(game, request, Activity.RESULT_OK, new Intent());
        // onSuccess for request 1 carries no arguments, so the engine got an empty list.
        assertEquals(List.of(), SharePlatforms.engineGot("onSuccess", 1));

        // Facebook: a link with a message the player closes, then a link that fails
        XDShareUEIO.shareUrlWithMessage(game, 0, "https://game.example/event", "Join us", 2);
        ShadowLooper.idleMainLooper();
        request = SharePlatforms.sentTo("com.facebook.katana");
        assertEquals("Join us", request.getStringExtra("fb_quote"));
        // A cancelled result with no data becomes onCancel for request 2.
        SharePlatforms.answer(game, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("onCancel", 2);
        XDShareUEIO.shareUrl(game, 0, "https://game.example/event", 3);
        ShadowLooper.idleMainLooper();
        request = SharePlatforms.sentTo("com.facebook.katana");
        // A result of OK that carries an fb_error extra still counts as a failure. onFail gets
        // code -1 and the error text.
        SharePlatforms.answer(game, request, Activity.RESULT_OK, new Intent().putExtra("fb_error", "upload failed"));
        assertEquals(List.of(-1, "upload failed"), SharePlatforms.engineGot("onFail", 3));

        // LINE: a link, then image data, each handed to LINE by its scheme
        XDShareUEIO.shareUrl(game, 1, "https://game.example/event", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("line://msg/text/https://game.example/event"), SharePlatforms.nextStarted().getData());
        SharePlatforms.engineGot("onSuccess", 4);
        // a message with a link whose query and anchor stay part of the text LINE gets
        XDShareUEIO.shareUrlWithMessage(game, 1, "https://game.example/event?day=2#top", "Join us", 8);
        ShadowLooper.idleMainLooper();
        // The message and the link are joined by one space. The link's ?day=2#top stays inside the
        // path text instead of becoming the URI's own query and fragment.
        assertEquals("/text/Join us https://game.example/event?day=2#top", SharePlatforms.nextStarted().getData().getPath());
        SharePlatforms.engineGot("onSuccess", 8);
        // This overload takes raw PNG bytes rather than a path. onSuccess is checked before the
        // started intent is read.
        XDShareUEIO.shareImage(game, 1, SharePlatforms.png(), 5);
        SharePlatforms.engineGot("onSuccess", 5);
        String image = SharePlatforms.nextStarted().getDataString();
        assertTrue(image, image.startsWith("line://msg/image/") && image.endsWith(".png"));

        // Twitter: a link with a message through the tweet composer, then a screenshot the player cancels
        XDShareUEIO.shareUrlWithMessage(game, 2, "https://game.example/event", "Join us", 6);
        ShadowLooper.idleMainLooper();
        // Twitter shares pass through the SDK's own TwitterShareActivity, which sends the request.
        // The platform's answer therefore goes to that activity, not to the game.
        Activity twitter = SharePlatforms.open(TwitterShareActivity.class);
        request = SharePlatforms.sentTo("com.twitter.android");
        assertEquals("Join us https://game.example/event", request.getStringExtra(Intent.EXTRA_TEXT));
        SharePlatforms.answer(twitter, request, Activity.RESULT_OK, null);
        SharePlatforms.engineGot("onSuccess", 6);
        XDShareUEIO.shareImage(game, 2, SharePlatforms.file("shot.png"), 7);
        ShadowLooper.idleMainLooper();
        twitter = SharePlatforms.open(TwitterShareActivity.class);
        request = SharePlatforms.sentTo("com.twitter.android");
        // The screenshot is handed to Twitter as a content URI from the SDK's file provider, under
        // sharing_files, with its file name unchanged.
        assertEquals(Uri.parse("content://com.xd.sdk.fileprovider/sharing_files/shot.png"), request.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        SharePlatforms.answer(twitter, request, Activity.RESULT_CANCELED, null);
        SharePlatforms.engineGot("onCancel", 7);
    }
}
