/*
 * Calls the older share service the way the engine bridge calls it. Each JSON answer is collected,
 * in call order, into one list that is checked whole at the end. The calls are: an install check
 * for target 1 before and after its package is installed, an image data share to LINE, a Facebook
 * link the player cancels, a Facebook link that fails, and an image share with a null path.
 */
package com.xd.share.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;
import gamehost.SharePlatforms;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The older share API as the TapSDK 3 engine bridge calls it; answers are JSON. */
@RunWith(RobolectricTestRunner.class)
public class XDGShareServiceTest {

    @Test
    public void bridgeSharesAndAnswersJson() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        XDGShareService service = new XDGShareServiceImpl();
        List<String> answers = new ArrayList<>();
        service.isTargetInstalled(game, 1, answers::add);
        SharePlatforms.install("com.facebook.katana", "jp.naver.line.android");
        service.isTargetInstalled(game, 1, answers::add);

        // The image goes in as a Base64 string. The wait ends at three answers, which are the two
        // install checks plus this share.
        service.shareImageDataWithTarget(game, 1, Base64.encodeToString(SharePlatforms.png(), Base64.DEFAULT), answers::add);
        GameHost.waitUntil("LINE's answer", () -> answers.size() == 3);
        assertTrue(SharePlatforms.nextStarted().getDataString().startsWith("line://msg/image/"));
        service.shareUrlMessageWithTarget(game, 0, "https://game.example/event", "Join us", answers::add);
        ShadowLooper.idleMainLooper();
        Intent request = SharePlatforms.sentTo("com.facebook.katana");
        // A cancelled Facebook share answers {"success":false}, the fourth entry below.
        SharePlatforms.answer(game, request, Activity.RESULT_CANCELED, null);
        service.shareUrlWithTarget(game, 0, "https://game.example/event", answers::add);
        ShadowLooper.idleMainLooper();
        // The fb_error text comes back inside an error object with code -1, prefixed with "error
        // :".
        SharePlatforms.answer(game, SharePlatforms.sentTo("com.facebook.katana"), Activity.RESULT_OK,
                new Intent().putExtra("fb_error", "upload failed"));
        // an image path the engine left empty fails instead of crashing the game
        service.shareImageWithTarget(game, 0, null, answers::add);
        // The entries match the calls one for one and in order, so a missing or extra answer
        // shifts everything after it.
        assertEquals(List.of("{\"success\":false}", "{\"success\":true}", "{\"success\":true}", "{\"success\":false}",
                "{\"error\":{\"code\":-1,\"errorMsg\":\"error :upload failed\"}}",
                "{\"error\":{\"code\":-1,\"errorMsg\":\"error :image is null\"}}"), answers);
    }
}
