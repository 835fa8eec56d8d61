/*
 * Checks where the store review sends the player at each stage. Before the init it opens nothing.
 * When only a browser can open it, it opens the store page as an https link, and once a Play Store
 * handler is installed it opens the market link pinned to that package. Activities are registered
 * with Robolectric's package manager by hand, so the test controls which intents resolve at each
 * step.
 */
package com.xd.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {

    @Test
    public void opensThePlayStoreElseTheBrowser() throws Exception {
        GameActivity game = GameHost.startGame();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, so the browser below must exist for the https fallback to open.
        app.checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        install(new ComponentName("org.example.browser", "org.example.browser.Main"), browser);

        // before the init nothing opens
        XDGCommonUE.storeReview(game);
        // Before the init the call starts no activity at all, so the queue of started activities
        // stays empty.
        assertNull(shadowOf(game).getNextStartedActivity());

        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);

        // without the Play Store the store page opens in the browser
        Thread.sleep(510);
        XDGCommon.storeReview(game);
        assertEquals("https://play.google.com/store/apps/details?id=com.xd.sdk",
                shadowOf(game).getNextStartedActivity().getDataString());

        // with it, the Play Store opens on the game's page
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Installed after the first review, so that call had only the browser to resolve against.
        install(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), market);
        Thread.sleep(510);
        XDGCommonUE.storeReview(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.xd.sdk", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    /**
     * Registers an activity and its filter; implicit startActivity intents carry CATEGORY_DEFAULT,
     * which is why each filter here adds it.
     */
    private static void install(ComponentName activity, IntentFilter filter) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }
}
