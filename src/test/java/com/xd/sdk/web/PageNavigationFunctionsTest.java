/*
 * Sends openPage messages from one SDK page and follows each type. openBrowser starts an
 * ACTION_VIEW intent for the url; with overlayMode it starts WebFuncCustomTabActivity instead,
 * which launches a Custom Tab and finishes once it is resumed again. replace loads the url in the
 * same web view, and newPage shows another one. Started activities are taken one at a time from
 * the game's shadow, so each check consumes the intent that its own message caused.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.ui.WebFuncCustomTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** openPage: a browser (overlaid or not), the same page replaced, or a new page. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationFunctionsTest {

    @Test
    public void thePageOpensBrowsersAndPages() {
        GameActivity game = WebPages.startSdk();
        XDGCommon.openWebPage(game, WebPages.page("nav"), null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);
        ShadowActivity host = Shadows.shadowOf(game);
        String site = "https://other.example/news";

        // Without overlayMode, the url goes straight to an ACTION_VIEW intent.
        WebPages.send(page, "openPage", "{\"type\":\"openBrowser\",\"url\":\"" + site + "\"}", "o1");
        Intent browser = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(site, browser.getDataString());

        // overlaid: the Custom Tab activity opens the page in a tab; coming back from it ends it
        WebPages.send(page, "openPage", "{\"type\":\"openBrowser\",\"url\":\"" + site + "\",\"overlayMode\":true}", "o2");
        Intent overlay = host.getNextStartedActivity();
        assertEquals(WebFuncCustomTabActivity.class.getName(), overlay.getComponent().getClassName());
        // The url reaches the tab activity through its EXTRA_LAUNCH_URL extra.
        assertEquals(site, overlay.getStringExtra(WebFuncCustomTabActivity.EXTRA_LAUNCH_URL));
        ActivityController<WebFuncCustomTabActivity> tab =
                Robolectric.buildActivity(WebFuncCustomTabActivity.class, overlay).setup();
        Intent customTab = Shadows.shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        assertEquals(site, customTab.getDataString());
        // The session extra marks the started intent as a Custom Tabs intent.
        assertTrue(customTab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertFalse(tab.get().isFinishing());
        // Pausing and then resuming mimics the player coming back from the tab; the activity then
        // finishes with RESULT_CANCELED.
        tab.pause().resume();
        assertTrue(tab.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(tab.get()).getResultCode());

        String second = WebPages.page("nav2");
        WebPages.send(page, "openPage", "{\"type\":\"replace\",\"url\":\"" + second + "\"}", "o3");
        // replace reloads the same web view with the new url.
        assertEquals(second, Shadows.shadowOf(page).getLastLoadedUrl());

        String third = WebPages.page("nav3");
        WebPages.send(page, "openPage", "{\"type\":\"newPage\",\"url\":\"" + third + "\"}", "o4");
        XDBridgeWebView newPage = WebPages.shown(game);
        // newPage shows a different web view, loaded with the third url.
        assertNotSame(page, newPage);
        assertEquals(third, Shadows.shadowOf(newPage).getLastLoadedUrl());

        // without a type nothing opens
        WebPages.send(newPage, "openPage", "{\"url\":\"" + site + "\"}", "o5");
        // The queue is empty here only because the two earlier browser intents were already taken
        // from it.
        assertNull(host.getNextStartedActivity());
    }
}
