/*
 * Checks the newer sharing service as the engine bridge calls it. The steps are an install check
 * per platform number, a text-and-link share sent to Twitter that the player cancels, and a share
 * with type 10. The JSON answers are gathered in order.
 */
package com.xd.sharing.mix.unitybridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.epicgames.ue4.GameActivity;

import gamehost.SharePlatforms;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sharing service as the TapSDK 3 engine bridge calls it, over com.xd.sdk.sharing; answers are JSON. */
@RunWith(RobolectricTestRunner.class)
public class XDGSharingServiceTest {

    @Test
    public void bridgeChecksAndShares() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        XDGSharingService service = new XDGSharingServiceImpl();
        SharePlatforms.install("com.twitter.android");
        // Only Twitter's package is installed, so number 6 reports true and number 7 reports
        // false.
        assertEquals(List.of(true, false), List.of(service.isAppInstalled(game, 6), service.isAppInstalled(game, 7)));

        List<String> answers = new ArrayList<>();
        // Only the text and the link are filled in; every other slot is null.
        service.share(game, 6, 0, "Join me", null, null, null, null, "https://game.example/event", null, null, null, null,
                null, null, null, null, null, null, null, answers::add);
        Activity share = SharePlatforms.shareActivity();
        // A cancelled share answers code 60010 with an empty message.
        SharePlatforms.answer(share, SharePlatforms.sentTo("com.twitter.android"), Activity.RESULT_CANCELED, null);
        // Number 10 is refused before any platform is opened, and the answer's code -4 message
        // names that number.
        service.share(game, 10, 0, "Join me", null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, answers::add);
        assertEquals(List.of("{\"code\":60010,\"message\":\"\"}", "{\"code\":-4,\"message\":\"unsupported share type: 10\"}"), answers);
    }
}
